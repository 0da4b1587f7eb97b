/*
 * Volley request that decodes the response body as one JSON object and passes it to an optional
 * listener. It uses the charset named in the response headers, or UTF-8 when none is named. The
 * SDK Request base class decides whether the parameters go into the URL or into a form body.
 */
package com.ixlero.sdk.network.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlero.sdk.network.Request;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request with form parameters whose answer is a JSON object; either listener may be null.
 */
public class NormalJsonRequest extends Request<JSONObject> {

    private final Response.Listener<JSONObject> mListener;

    public NormalJsonRequest(int method, String url, Map<String, String> params,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, params, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cache entry is built from the response headers, so Volley caches the result as
            // those headers allow.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Both an unknown charset and malformed JSON become a ParseError, which Volley
            // delivers to the error listener instead of the success listener.
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // With a null listener the parsed object is dropped without notice.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }
}
