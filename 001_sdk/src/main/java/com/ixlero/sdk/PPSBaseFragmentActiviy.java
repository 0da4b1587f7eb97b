/*
 * Base activity for the SDK screens. It swaps fragments inside the view named
 * ppsgame_fragment_container and owns one progress dialog that is created on first use and then
 * reused. Subclasses and their fragments reach these features through the fragment listener
 * interface. removerFragment only calls onBackPressed, so each subclass's own back handling
 * decides what removing a fragment means.
 */
package com.ixlero.sdk;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixlero.sdk.fragment.PPSFragmentListener;
import com.ixlero.sdk.util.PPSResourcesUtil;
import com.ixlero.sdk.widget.PPSProgressDialog;

/**
 * 基类 FragmentActiviy
 *
 */
public class PPSBaseFragmentActiviy extends FragmentActivity implements
		PPSFragmentListener {

	/**
	 * Null until the first showDialog call, so hiddenDialog and getDialog must handle null.
	 */
	protected PPSProgressDialog dialog;
	@Override
	public void switchFragment(Fragment fromFragment, Fragment toFragment) {
		 FragmentManager fm = getSupportFragmentManager();
	     FragmentTransaction transaction = fm.beginTransaction();
	        //如果被添加，则显示，否则隐藏当前的，添加上一个
	       if(!toFragment.isAdded()){
	            // First visit: the new fragment goes on the back stack, so a back press pops it
	            // and shows fromFragment again.
	            transaction.hide(fromFragment);
	            transaction.add(PPSResourcesUtil.getViewID(this,"ppsgame_fragment_container"), toFragment);
	            transaction.addToBackStack(null);
	        }  else {
	            // Already added: only visibility changes, and no new back stack entry is pushed.
	            transaction.hide(fromFragment).show(toFragment);
	        }
	       transaction.commit();
	}

	@Override
	public void removerFragment() {
		onBackPressed();
	}

	@Override
	public void showDialog(String message) {
		if(dialog==null){
			dialog = PPSProgressDialog.createDialog(this,"pps_payment_progress_dialog");
			 // Neither an outside touch nor the back key can close the dialog; only hiddenDialog
			 // dismisses it.
			 dialog.setCanceledOnTouchOutside(false);
	         dialog.setCancelable(false);
		}
		dialog.setMessage(message);
		 // Any exception thrown by show() is caught and printed, so a failed show leaves the
		 // dialog hidden instead of crashing the screen.
		 try {
	            if(!dialog.isShowing()){
	            	dialog.show();
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	}

	@Override
	public void hiddenDialog() {
		if(dialog!=null&&dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public Dialog getDialog() {
		return dialog;
	}
}
