package com.ixlero.sdk.network;

import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's Volley request: it keeps the request parameters, puts them into the query string for
 * GET and into a form body for the other methods.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    private final Map<String, String> mParams;

    public Request(int method, String url, Map<String, String> params, Response.ErrorListener listener) {
        // Volley keeps the URL handed to super, so GET parameters must be appended here at
        // construction.
        super(method, method == Method.GET ? getUrlWithQueryString(url, params, "UTF-8") : url, listener);
        mParams = params;
    }

    /**
     * @return the form body parameters, null for GET (its parameters are in the URL); null values are sent empty
     */
    @Override
    protected Map<String, String> getParams() {
        if (getMethod() == Method.GET || mParams == null) {
            return null;
        }
        // Null values become "" so the form encoder never receives a null. Entry order is kept.
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            form.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        return form;
    }

    /**
     * 拼接GET请求地址
     *
     * @return url加上编码后的参数, 参数为空时原样返回url
     */
    public static String getUrlWithQueryString(String url, Map<String, String> params, String charset) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        StringBuilder builder = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                builder.append(separator).append(URLEncoder.encode(entry.getKey(), charset)).append('=')
                        .append(URLEncoder.encode(value, charset));
                separator = '&';
            }
        } catch (UnsupportedEncodingException e) {
            // The checked exception is rethrown unchecked with the charset as its message. The
            // constructor always passes "UTF-8".
            throw new IllegalArgumentException(charset, e);
        }
        return builder.toString();
    }
}
