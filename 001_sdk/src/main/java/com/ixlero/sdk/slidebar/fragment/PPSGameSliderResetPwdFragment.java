/*
 * Lets the user change the account password. A click on okBtn checks the three fields locally,
 * shows a progress dialog that cannot be cancelled, and sends the old and new passwords with the
 * stored auth cookie. On success, callBack stores the returned auth cookie, passes it with the new
 * password to PPSGameappManager.noticeUpdateUser and finishes the activity. newPassword carries
 * the typed value from onClick to that callback.
 */
package com.ixlero.sdk.slidebar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlero.sdk.slidebar.activity.PPSGameSlidebarCommonActivity;
import com.ixlero.sdk.slidebar.data.PPSGameappManager;
import com.ixlero.sdk.slidebar.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixlero.sdk.slidebar.module.User;
import com.ixlero.sdk.slidebar.util.PPSResourcesUtil;
import com.ixlero.sdk.slidebar.util.StringUtil;
import com.ixlero.sdk.slidebar.widget.PPSProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PPSGameSliderResetPwdFragment extends Fragment implements View.OnClickListener {

	private TextView oldPwdTF;
	private TextView newPwdTF;
	private TextView againNewPwdTF;
	private Button okBtn;

	/**
	 * Created in onClick before the request and dismissed in both callback paths.
	 */
	private PPSProgressDialog prgdialog;

	/**
	 * Copied from the field when the button is clicked, so the success callback passes on the
	 * password that was actually sent.
	 */
	private String newPassword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),
				"sliderbar_ppsgame_fragment_resetpassword"), null);

		oldPwdTF = (TextView) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "game_reset_input1_tf"));
		newPwdTF = (TextView) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "game_reset_input2_tf"));
		againNewPwdTF = (TextView) v.findViewById(PPSResourcesUtil
				.getViewID(getActivity(), "game_reset_input3_tf"));
		okBtn = (Button) v.findViewById(PPSResourcesUtil.getViewID(
				getActivity(), "game_reset_ok_btn"));

		okBtn.setOnClickListener(this);

		
		initTile(v);
		return v;
	}
	
	
	/**
	 * Sets the title; back finishes only this activity, while the game button calls finishAll on
	 * the host, which must be a PPSGameSlidebarCommonActivity.
	 */
	private void initTile(View v)
	{
		ImageView back = (ImageView)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_pre"));
		Button backGameBtn = (Button)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_back_game"));
		TextView tile_text = (TextView)v.findViewById(PPSResourcesUtil.getViewID(getActivity(), "ppsgame_slider_title"));
		
		
		tile_text.setText(getActivity().getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "ppsgame_pop_reset_title")));
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
				
			}
		});
		backGameBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((PPSGameSlidebarCommonActivity)getActivity()).finishAll();
				
			}
		});
	}

	@Override
	public void onClick(View view) {
		
		if (view == okBtn) {
			String oldPwd = oldPwdTF.getText().toString();
			String newPwd = newPwdTF.getText().toString();
			newPassword = newPwd;
			String againNewPwd = againNewPwdTF.getText().toString();
			
			// The checks run in order and stop at the first failure: the old password must not be
			// empty, the new one needs at least 6 characters ("abc12" fails), and the confirmation
			// must equal it.
			if (oldPwd == null || oldPwd.equals("")) {
				Toast.makeText(
						getActivity(),
						PPSResourcesUtil.getStringId(getActivity(),
								"sliderbar_reset_pwd_pls_input_old"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			
			if(newPwd.length() < 6){
				Toast.makeText(
						getActivity(), PPSResourcesUtil.getStringId(getActivity(), "sliderbar_resetpwd_tip1"), Toast.LENGTH_SHORT).show();
				return;
			}
			
			if (!newPwd.equals(againNewPwd)) {
				Toast.makeText(
						getActivity(), PPSResourcesUtil.getStringId(getActivity(), "sliderbar_resetpwd_tip2"), Toast.LENGTH_SHORT).show();
				return;
			}
			// The dialog ignores back and outside touches, so it stays up until callBack dismisses
			// it.
			prgdialog = PPSProgressDialog.createDialog(getActivity(),
					"sliderbar_ppsgame_progress_dialog");
			prgdialog.setCancelable(false);
			prgdialog.setCanceledOnTouchOutside(false);
			int strId = PPSResourcesUtil.getStringId(getActivity(), "asking");
			prgdialog.setMessage(getResources().getString(strId));
			prgdialog.show();

			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();

			params.put("authcookie", User.getInstance().authCookie);
			params.put("oldpass", oldPwd);
			params.put("newpass", newPwd);
			params.put("agenttype", "39");
			// The token comes from the host activity's intent and is sent only when
			// StringUtil.isEmpty reports it as not empty.
			String token = getActivity().getIntent().getStringExtra("token");
			if (!StringUtil.isEmpty(token)) {
				params.put("token",getActivity().getIntent().getStringExtra("token"));
			}
			client.get("https://account.example/apis/user/reset_passwd.action", params, callBack);
			
			return;
		}

	}

	private JsonHttpResponseHandler callBack = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(final JSONObject res) {
			prgdialog.dismiss();
			try {
				String code = res.getString("code");
				// On "A00000", the authcookie from data replaces the stored cookie before
				// noticeUpdateUser, so that call gets the new cookie; "A00005" gets a fixed
				// message, and any other code shows the server's msg.
				if (code.equals("A00000")) {
					Toast.makeText(
							getActivity(),
							PPSResourcesUtil.getStringId(getActivity(),
									"sliderbar_pwd_modify_successful"),
							Toast.LENGTH_SHORT).show();
					User.getInstance().authCookie = res.getJSONObject(
							"data").getString("authcookie");
					PPSGameappManager
							.getInstance()
							.noticeUpdateUser(
									getActivity(),
									User.getInstance().phone,
									User.getInstance().authCookie,
									newPassword);

					getActivity().finish();
				} else if (code.equals("A00005")) {
					Toast.makeText(getActivity(), PPSResourcesUtil.getStringByName(getActivity(), "slidebar_resetpasswod_fail"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(),
							res.getString("msg"),
							Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				// A reply without code lands here, and so does a success reply without
				// data.authcookie, which then shows this failure message after the success
				// message.
				Toast.makeText(
						getActivity(),
						PPSResourcesUtil.getStringId(getActivity(),
								"sliderbar_pwd_modify_fail"),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(final Throwable error) {
			prgdialog.dismiss();
			Toast.makeText(
					getActivity(),
					PPSResourcesUtil.getStringId(getActivity(),
							"sliderbar_pwd_modify_fail"), Toast.LENGTH_SHORT)
					.show();
		}
	};

}
