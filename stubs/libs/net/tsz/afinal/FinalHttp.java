// Stand-in for afinal's FinalHttp (afinal is not served by Maven Central): a GET on a worker thread, the body handed to the callback on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

    /** GETs url; on HTTP 200 the body, as a String, goes to callBack.onSuccess. */
    @SuppressWarnings("unchecked")
    public <T> void get(final String url, final AjaxCallBack<T> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Non-200 answers and errors reach no callback here; afinal calls onFailure.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return;
                    }
                    InputStream in = conn.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    final String body = out.toString("UTF-8");
                    handler.post(new Runnable() {
                        public void run() {
                            callBack.onSuccess((T) body);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
