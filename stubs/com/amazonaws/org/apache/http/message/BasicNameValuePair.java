/* Stand-in for the Apache HttpClient 4.2 BasicNameValuePair that aws-android-sdk-core 2.1.x bundled (not served). */
package com.amazonaws.org.apache.http.message;

import com.amazonaws.org.apache.http.NameValuePair;

public class BasicNameValuePair implements NameValuePair {
    private final String name;
    private final String value;

    public BasicNameValuePair(String name, String value) {
        // Null name accepted; Apache's throws.
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }
}
