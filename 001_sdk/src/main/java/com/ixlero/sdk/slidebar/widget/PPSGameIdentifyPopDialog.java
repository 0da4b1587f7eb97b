/*
 * A captcha dialog: onCreate starts the refresh animation and calls loadImage, which downloads the
 * captcha on a background thread and hands the Drawable to a Handler that swaps the spinner for
 * the image. While downloading, the response's Set-Cookie session value is stored in
 * SlidebarGlobleData.imageSession. OK hides the keyboard, rejects empty input through setErrorMsg,
 * and otherwise passes the text to the listener with res_identify_ok. Tapping the image or the
 * refresh area reloads the captcha, and any other click closes the dialog.
 */
package com.ixlero.sdk.slidebar.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlero.sdk.slidebar.data.SlidebarGlobleData;
import com.ixlero.sdk.slidebar.listener.PPSGamePopResListener;
import com.ixlero.sdk.slidebar.util.GeneraryUsing;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class PPSGameIdentifyPopDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private PPSGamePopResListener listener;

	private EditText codeTF;
	private ImageView codeImg;
	private ImageView refreshImg;
	private LinearLayout refreshLayout;
	private View okBtn;
	private TextView errorTxt;

	public PPSGameIdentifyPopDialog(Context context, PPSGamePopResListener listener) {
		super(context, PPSResourcesUtil.getStyleId(context, "slidebar_PPSProgressDialog"));
		this.context = context;
		this.listener = listener;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(PPSResourcesUtil.getLayoutId(context, "sliderbar_ppsgame_pop_identify"));
		codeTF = (EditText) findViewById(PPSResourcesUtil.getViewID(context, "game_identify_input_tf"));
		codeImg = (ImageView) findViewById(PPSResourcesUtil.getViewID(context, "game_identify_code_img"));
		errorTxt = (TextView) findViewById(PPSResourcesUtil.getViewID(context, "game_identify_error_txt"));
		refreshImg = (ImageView) findViewById(PPSResourcesUtil.getViewID(context, "game_identify_code_refresh_img"));
		refreshLayout = (LinearLayout)findViewById(PPSResourcesUtil.getViewID(context, "game_identify_code_refresh_img_layout"));
		okBtn = findViewById(PPSResourcesUtil.getViewID(context, "game_identify_ok_btn"));
		// The refresh view's background must be an AnimationDrawable in the layout, or this cast
		// throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) refreshImg.getBackground();    
		animationDrawable.start();

		codeImg.setOnClickListener(this);
		refreshImg.setOnClickListener(this);
		refreshLayout.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		

		// Touching outside the dialog cancels it.
		setCanceledOnTouchOutside(true);
		
		loadImage();
		// Asks for the keyboard on codeTF after 300 ms; the task runs on the Timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				GeneraryUsing.autoPromptKeyboard(codeTF);
			}
		}, 300L);
	}
	
	/**
	 * Shows the spinner, then fetches the image. The Handler is built on the calling thread and
	 * replaces the spinner only when the drawable is non-null, so after a failed download the
	 * spinner stays visible.
	 */
	public void loadImage(){
		refreshLayout.setVisibility(View.VISIBLE);
		codeImg.setVisibility(View.GONE);
		final Handler handler = new Handler(){
			public void handleMessage(Message msg){
				if(msg.obj != null){
					refreshLayout.setVisibility(View.GONE);
					codeImg.setVisibility(View.VISIBLE);
					codeImg.setImageDrawable((Drawable)msg.obj);
				}
			}
		};
		// Keeps the network read off the calling thread; the result comes back as the Message obj.
		new Thread(){
			public void run(){
				Drawable userdrawablepp = loadImageFromUrl("http://passport.game.example/apis/mobile_captcha.php");
		        Message msg = handler.obtainMessage(0, userdrawablepp);
		        handler.sendMessage(msg); 
			}
		}.start();
	}
	
	
	/**
	 * Reads the whole body into memory in 16 KB chunks, then decodes it. Any exception is printed
	 * and null is returned.
	 */
	public Drawable loadImageFromUrl(String url) {  
		Drawable drawable = null;
		int BUFFER_SIZE = 16384;
		URL murl;
		InputStream inputStream = null;
		try {
			murl = new URL(url);
			HttpURLConnection url_con = null;

			url_con = (HttpURLConnection) murl.openConnection();
			inputStream = url_con.getInputStream();
			// keep the session id of the captcha for the later verification request
			String cookieVal = url_con.getHeaderField("Set-Cookie");
			if(cookieVal != null){
				// Example: "SID=abc123; path=/" splits to "SID=abc123", and the text after the
				// first "=" gives "abc123". If there is no "=", indexOf gives -1 and the whole
				// part is kept.
				String mSESSIONID = cookieVal.split(";", 2)[0];
				SlidebarGlobleData.imageSession = mSESSIONID.substring(mSESSIONID.indexOf("=") + 1,mSESSIONID.length());
			}
			
			BufferedInputStream in = new BufferedInputStream(inputStream, BUFFER_SIZE);  
			ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);  
			int length = 0;  
			byte[] tem = new byte[BUFFER_SIZE];  
			length = in.read(tem);  
			while(-1!=length){  
				out.write(tem, 0, length);  
				length = in.read(tem);  
			}  
			in.close();  

			drawable = Drawable.createFromStream(new ByteArrayInputStream(out.toByteArray()), "src");  
		} catch (Exception e) {  
			e.printStackTrace();
		}
		finally{
			if(inputStream != null){
				try{
					inputStream.close();
				}catch(Exception e){}

			}
		}
		return drawable;  
	} 
	
	/**
	 * msg is a string resource id, so setText(int) looks up the text. needRefresh also fetches a
	 * new captcha, for when the old one cannot be reused.
	 */
	public void setErrorMsg(boolean show, boolean needRefresh, int msg){
		if(show){
			errorTxt.setVisibility(View.VISIBLE);
			errorTxt.setText(msg);
			codeTF.setText("");//取就置空
			if(needRefresh){
				loadImage();
			}
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					GeneraryUsing.autoPromptKeyboard(codeTF);
				}
			}, 300L);
		}else{
			// INVISIBLE keeps the error line's space, so the layout does not jump when it appears.
			errorTxt.setVisibility(View.INVISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		if (okBtn == v) {
			String eStr = codeTF.getText().toString();
			// This cast requires the dialog to be created with an Activity context.
			GeneraryUsing.hideSoftInputMethod((Activity) context);

			if (StringUtil.isEmpty(eStr)) {
				setErrorMsg(true, false, 
						PPSResourcesUtil.getStringId(context, "ppsgame_sliderbar_pls_input_code"));
				return;
			} else {
				// With non-empty input and no listener, control falls through to dismiss.
				if (listener != null) {
					errorTxt.setVisibility(View.INVISIBLE);
					listener.pop_res_call_back(PPSGamePopResListener.res_identify_ok, eStr);
					return;
				}
			}
		}else if(codeImg == v || refreshImg == v || refreshLayout == v){
			loadImage();
			return;
		}
		// Reached on clicks on any other view, or on OK when no listener is set.
		dismiss();

	}
}
