/*
 * Shows the user center fragment as the single root screen in the shared container. It is added
 * only on a fresh start, because a recreated activity gets it back from the fragment manager. Back
 * pops any fragment pushed above it; at the root it calls leavePlatform on the platform listener
 * and then finishes.
 */
package com.ixlero.sdk;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.ixlero.sdk.fragment.PPSUserCenterFragment;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.util.PPSResourcesUtil;

/**
 * 用户中心 页面
 */
public class PPSUserCenterActivity extends PPSBaseFragmentActiviy {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(PPSResourcesUtil.getLayoutId(this,"pps_purchases_activity"));
        // 系统重建时, 页面已由FragmentManager恢复
        if (savedInstanceState != null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        PPSUserCenterFragment mUserCenterFragment = new PPSUserCenterFragment(this);
        transaction.add(PPSResourcesUtil.getViewID(this,"ppsgame_fragment_container"), mUserCenterFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if(fm!=null){
            if(fm.getBackStackEntryCount()>1){
                fm.popBackStackImmediate();
            }else {
                // The listener is checked for null first, so the activity still finishes when no
                // listener is registered.
                if(PPSPlatform.getInstance().getListener()!=null)
                    PPSPlatform.getInstance().getListener().leavePlatform();
                finish();
            }
        }
    }
}
