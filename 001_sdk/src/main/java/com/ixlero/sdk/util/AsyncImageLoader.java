/*
 * Fetches images over HTTP on a shared pool of two background threads and hands them to the main
 * thread. setImageViewFromUrl queues loadImageFromUrl on the pool and posts a successful result to
 * the view through a main-looper Handler. drawableToBitmap turns any drawable into a Bitmap.
 */
package com.ixlero.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the network off the UI thread.
 */
public class AsyncImageLoader {

    /**
     * All calls share this pool; when both threads are busy, further loads wait in the pool's
     * queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    /**
     * Loads url in the background and sets it into view; the view keeps what it shows when loading
     * fails.
     */
    public static void setImageViewFromUrl(final String url, final ImageView view) {
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = loadImageFromUrl(url);
                // A failed or undecodable load gives null, so nothing is posted and the view keeps
                // its current image.
                if (drawable != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            view.setImageDrawable(drawable);
                        }
                    });
                }
            }
        });
    }

    /**
     * Loads url on the calling thread.
     *
     * @return the image, or null when it can't be loaded
     */
    public static Drawable loadImageFromUrl(String url) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            return Drawable.createFromStream(in, "src");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without a size, such as plain colours, report -1 and get a 1x1 bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This sets the drawable's bounds to the bitmap size, and they stay set after the call.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
