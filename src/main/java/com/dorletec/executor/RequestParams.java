/*
 * Collects request parameters in insertion order and encodes them as a form string, which
 * RuiHttpTask uses either as the POST body or as the GET query.
 */
package com.dorletec.executor;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a request, sent as a form body or a query string.
 */
public class RequestParams {
    /**
     * Insertion order is kept; putting a key again replaces its value in its first position.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        params.put(key, value);
    }

    /** key=value pairs joined by '&', URL-encoded. */
    String encode() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Example: a="1 2" and b="x&y" encode to "a=1+2&b=x%26y".
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this throw is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
