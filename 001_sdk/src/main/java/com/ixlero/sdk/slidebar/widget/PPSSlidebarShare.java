/*
 * Lets JavaScript in a WebView share a title and text, optionally with an image fetched from a
 * URL. Each call starts a new thread, so the image download does not block the caller. A missing
 * image, or any exception, falls back to a text-only share.
 */
package com.ixlero.sdk.slidebar.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.ixlero.sdk.util.AsyncImageLoader;
import com.ixlero.sdk.slidebar.util.DataUtils;
import com.ixlero.sdk.slidebar.util.StringUtil;

import java.io.UnsupportedEncodingException;

public class  PPSSlidebarShare {
Context mcontext;
public PPSSlidebarShare(Context context){
	mcontext = context;
}
	/**
	 * 分享
	 * @param title
	 * @param content
	 */
	@JavascriptInterface
	public void share(final String title,final String content) {
		// Delegates with a null image URL, which takes the text-only branch.
		share(title, content, null);
	}
	
	@JavascriptInterface
	public void share( final String title,  final String content, final String imageUrl) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Encodes with the platform default charset and decodes the bytes as UTF-8.
					String mtitle = new String(title.getBytes(), "utf-8");
					String mcontent = new String(content.getBytes(), "utf-8");
					// An empty or null URL skips the image download.
					if (StringUtil.isEmpty(imageUrl)) {
						DataUtils.shareTo(mcontext, mtitle, mcontent, null);
					}else {
						// Downloads the image and converts it. A null bitmap falls back to sharing
						// text only.
						Bitmap bitmap = AsyncImageLoader.drawableToBitmap(AsyncImageLoader.loadImageFromUrl(imageUrl));
						if (bitmap != null) {
							DataUtils.shareTo(mcontext, mtitle, mcontent, bitmap);
						}else {
							DataUtils.shareTo(mcontext, mtitle, mcontent, null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						DataUtils.shareTo(mcontext, new String(title.getBytes(), "utf-8"), new String(content.getBytes(), "utf-8"), null);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
						// Reached only when the retry cannot re-encode the strings.
						Toast.makeText(mcontext, "分享失败", 2).show();
					}
				}
			
			}
		}).start();
	}
	
}
