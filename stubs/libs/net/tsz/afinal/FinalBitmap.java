// Stand-in for afinal's FinalBitmap (afinal is not served by Maven Central): loads an image from a URL into a view.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class FinalBitmap {

    private final Context mContext;

    private FinalBitmap(Context context) {
        mContext = context;
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap(context);
    }

    /** Downloads uri on a worker thread and shows it in imageView (as its image, or else its background). */
    public void display(final View imageView, final String uri) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream in = new URL(uri).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap == null) {
                        return;
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            if (imageView instanceof ImageView) {
                                ((ImageView) imageView).setImageBitmap(bitmap);
                            } else {
                                imageView.setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
