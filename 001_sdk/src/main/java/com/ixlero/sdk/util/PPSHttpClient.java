package com.ixlero.sdk.util;

import java.util.Map;

public class PPSHttpClient {

    /**
     * @return the parameters as k=v joined with &amp;, values as given
     */
    public static String buildParam(Map<String, String> params) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Keys and values are not URL-encoded, and a null value is written as "null". Order
            // follows the map. An empty map gives "".
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
