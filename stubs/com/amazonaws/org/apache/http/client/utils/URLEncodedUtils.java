/*
 * Stand-in for the Apache HttpClient 4.2 URLEncodedUtils that aws-android-sdk-core 2.1.x bundled
 * (not served): application/x-www-form-urlencoded encoding of name/value pairs.
 */
package com.amazonaws.org.apache.http.client.utils;

import com.amazonaws.org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class URLEncodedUtils {
    /** Gives name=value pairs joined by '&'; a pair with a null value gives its name alone. */
    public static String format(List<? extends NameValuePair> parameters, String charset) {
        StringBuilder result = new StringBuilder();
        try {
            for (NameValuePair parameter : parameters) {
                if (result.length() > 0) result.append('&');
                result.append(URLEncoder.encode(parameter.getName(), charset));
                if (parameter.getValue() != null) {
                    result.append('=').append(URLEncoder.encode(parameter.getValue(), charset));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return result.toString();
    }
}
