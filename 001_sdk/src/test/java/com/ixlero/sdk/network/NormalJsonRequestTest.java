/*
 * Checks where NormalJsonRequest puts the same three parameters: for GET they are appended to the
 * URL's existing query and there is no body, and for POST they form a UTF-8 body while the URL is
 * left unchanged.
 */
package com.ixlero.sdk.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.volley.Request.Method;
import com.ixlero.sdk.network.toolbox.NormalJsonRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NormalJsonRequestTest {

    private static Map<String, String> params() {
        // A LinkedHashMap keeps insertion order, which the exact string comparisons below rely on;
        // the null value has to come out as "empty=" with nothing after the sign.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("account", "a b@x.cn");
        params.put("name", "玩家");
        params.put("empty", null);
        return params;
    }

    @Test
    public void getSendsParamsInTheQueryString() throws Exception {
        NormalJsonRequest get = new NormalJsonRequest(Method.GET, "http://h.example/p?x=1", params(), null, null);
        // Encoding example: the space becomes +, @ becomes %40, and each Chinese character becomes
        // three UTF-8 percent bytes; because the URL already holds ?x=1, the parameters are joined
        // on with &.
        assertEquals("http://h.example/p?x=1&account=a+b%40x.cn&name=%E7%8E%A9%E5%AE%B6&empty=", get.getUrl());
        assertNull(get.getBody());
    }

    @Test
    public void postSendsParamsAsAFormBody() throws Exception {
        NormalJsonRequest post = new NormalJsonRequest(Method.POST, "http://h.example/p", params(), null, null);
        assertEquals("http://h.example/p", post.getUrl());
        // The body has the same pairs as the query string but keeps an & after the last pair.
        assertEquals("account=a+b%40x.cn&name=%E7%8E%A9%E5%AE%B6&empty=&", new String(post.getBody(), "UTF-8"));
    }
}
