/*
 * Volley request that returns the response body as text to an optional listener. The constructor
 * without a method uses GET, so the base class puts its parameters into the query string.
 */
package com.ixlero.sdk.network.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlero.sdk.network.Request;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * A request with form parameters whose answer is read as text; either listener may be null.
 */
public class StringRequest extends Request<String> {

    private final Response.Listener<String> mListener;

    public StringRequest(int method, String url, Map<String, String> params,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, params, errorListener);
        mListener = listener;
    }

    public StringRequest(String url, Map<String, String> params,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // GET makes the Request base class append the parameters to the URL instead of sending a
        // form body.
        this(Method.GET, url, params, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // When the headers name an unsupported charset, the body is decoded with the platform
            // default instead, so parsing always returns success and never a ParseError.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // With a null listener the text is dropped without notice.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
