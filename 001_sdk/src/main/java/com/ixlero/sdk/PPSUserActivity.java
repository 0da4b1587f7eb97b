/*
 * Hosts the account screens. The type intent extra chooses login, bind dialog, bind account or the
 * agreement web page as the root fragment in the shared container. Login can push the register
 * fragment on top at once when the register extra is true. Back presses pop pushed fragments; at
 * the root the activity finishes for every type except login, where back does nothing.
 */
package com.ixlero.sdk;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixlero.sdk.fragment.PPSBindAccountFragment;
import com.ixlero.sdk.fragment.PPSBindDialogFragment;
import com.ixlero.sdk.fragment.PPSLoginFragment;
import com.ixlero.sdk.fragment.PPSRegisterFragment;
import com.ixlero.sdk.fragment.PPSWebFragment;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 登录共同 Activity
 */
public class PPSUserActivity extends PPSBaseFragmentActiviy {

    /**
     * Values of the type extra; an unknown value adds no fragment and commits nothing.
     */
    public static final int LOGIN = 1;
    public static final int BINDDIALOG = 2;
    public static final int BINDACCOUNT = 3;
    public static final int ARGEEMENT=4;
    private int type = LOGIN;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PPSResourcesUtil.getLayoutId(this,"pps_purchases_activity"));
        Intent intent = getIntent();
        // Kept in a field because onBackPressed checks it to decide whether to finish.
        type = intent.getIntExtra("type", LOGIN);
        // 系统重建时, 页面已由FragmentManager恢复
        if (savedInstanceState != null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        switch (type) {
            case PPSUserActivity.LOGIN:{
                PPSLoginFragment login = new PPSLoginFragment(this);
                transaction.add(PPSResourcesUtil.getViewID(this,"ppsgame_fragment_container"), login);
                transaction.addToBackStack(null);
                transaction.commit();
                // Login is committed in its own transaction first. switchFragment then queues a
                // second one that hides login and pushes register, so the stack holds two entries
                // and back returns to login.
                if(getIntent().getBooleanExtra("register", false)){
                	 PPSRegisterFragment mRegisterFragment = new PPSRegisterFragment(this);
                    switchFragment(login, mRegisterFragment);
                }
            }
            break;
            case PPSUserActivity.BINDDIALOG:{
                    PPSBindDialogFragment mBindDialogFragment = new PPSBindDialogFragment(this);
                    transaction.add(PPSResourcesUtil.getViewID(this,"ppsgame_fragment_container"), mBindDialogFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
            }
            break;
            case PPSUserActivity.BINDACCOUNT:{
            	PPSBindAccountFragment bindAccountFragment = new PPSBindAccountFragment(this);
            	Bundle bund = new Bundle();
            	bund.putBoolean("callback", false);
            	bund.putBoolean("showWelcome", false);
            	bindAccountFragment.setArguments(bund);
                transaction.add(PPSResourcesUtil.getViewID(this,"ppsgame_fragment_container"), bindAccountFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
            break;
            case PPSUserActivity.ARGEEMENT:{
            	 PPSWebFragment webFragment = new PPSWebFragment(this);
                 Bundle bund = new Bundle();
                 // The web fragment receives type 3 in its arguments; this is a separate value
                 // from this activity's ARGEEMENT constant of 4.
                 bund.putInt("type", 3);
                 webFragment.setArguments(bund);
                 transaction.add(PPSResourcesUtil.getViewID(this,"ppsgame_fragment_container"), webFragment);
                 transaction.addToBackStack(null);
                 transaction.commit();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
	    FragmentManager fm = getSupportFragmentManager();
	    if(fm!=null){
	        // Entries above the root are popped synchronously.
	        if(fm.getBackStackEntryCount()>1){
	            fm.popBackStackImmediate();
	        }else {
	            // LOGIN has no case here, so at the root back is ignored and the login screen
	            // cannot be closed this way.
	            switch (type){
	                case BINDDIALOG:
	                case BINDACCOUNT:
	                case ARGEEMENT:
	                    finish();
	                    break;
	            }
	        }
	    }
    }
}
