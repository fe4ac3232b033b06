/* Stand-in for the Apache HttpClient 4.2 NameValuePair that aws-android-sdk-core 2.1.x bundled (not served). */
package com.amazonaws.org.apache.http;

public interface NameValuePair {
    String getName();

    String getValue();
}
