/*
 * Gives subclasses one progress dialog per activity: showDialog creates it on first use, then
 * updates its message and shows it; hiddenDialog dismisses it if showing.
 */
package com.ixlero.sdk;

import android.app.Activity;

import com.ixlero.sdk.services.LoginService;
import com.ixlero.sdk.services.RegisterService;
import com.ixlero.sdk.widget.PPSProgressDialog;

/**
 * <p>类名： PPSBaseActivity.java 类功能描述: 主要提供dialog公共操作 </p>
 */
public class PPSBaseActivity extends Activity {
  protected PPSProgressDialog dialog;
  public static final int HIDDENDIALOG = 787;
  protected RegisterService registerService;
  protected LoginService loginService;
  

  /**
   * 初始化并显示dialog
   *
   * @param message 显示信息
   */
  protected void showDialog(String message) {
    // Created once and reused, so later calls only change the message.
    if (dialog == null) {
      dialog = PPSProgressDialog.createDialog(this, "pps_payment_progress_dialog");
      dialog.setCanceledOnTouchOutside(false);
    }
    dialog.setMessage(message);
    // Any exception from show is printed and ignored, so the caller continues.
    try {
      if (!dialog.isShowing())
        dialog.show();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * 关闭dialog
   */
  protected void hiddenDialog() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
