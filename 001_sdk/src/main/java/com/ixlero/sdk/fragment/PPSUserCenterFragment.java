/*
 * Shows the account center: two ListViews filled by PPSCornerAdapter from title and image maps and
 * sized to their full content, plus a back button and the current user's name and avatar. onResume
 * refreshes that header each time the fragment comes back into view. A single item listener routes
 * taps by which list's id matches. The first list leads to purchases or an account-switch
 * confirmation, with row positions that shift when purchases are hidden. The second opens a
 * PPSWebFragment of type 1 or 2 through the fragment listener. Confirming the switch turns off
 * auto-login, logs out if logged in, starts PPSUserActivity and finishes the current activity.
 */
package com.ixlero.sdk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlero.sdk.PPSPurchasesActivity;
import com.ixlero.sdk.PPSUserActivity;
import com.ixlero.sdk.adapter.PPSCornerAdapter;
import com.ixlero.sdk.platform.PPSPaymetManager;
import com.ixlero.sdk.platform.PPSPlatform;
import com.ixlero.sdk.services.PPSGameLoginApi;
import com.ixlero.sdk.services.PPSGameLogoutApi;
import com.ixlero.sdk.services.PPSUser;
import com.ixlero.sdk.util.AsyncImageLoader;
import com.ixlero.sdk.util.GeneraryUsing;
import com.ixlero.sdk.util.PPSResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PPSUserCenterFragment extends Fragment implements View.OnClickListener {

    /**
     * Row positions used in onItemClick must match the order built in getListData1 and
     * getListData2.
     */
    private ListView list1,list2;
    private Button backBtn;
    private TextView userNameText;//用户名
    private ImageView userImage;// 用户头像
    
    private PPSFragmentListener fragmentListener;

    /**
     * One instance serves both lists; onItemClick tells them apart by the parent view's id.
     */
    private OnItemListSelectedListener listViewListener;
    
    public PPSUserCenterFragment(PPSFragmentListener listener) {
        fragmentListener = listener;
    }

    public PPSUserCenterFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Falls back to the host activity only when no listener was passed in; the cast throws
        // ClassCastException if the activity does not implement PPSFragmentListener.
        if (fragmentListener == null) fragmentListener = (PPSFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View view = inflater.inflate(PPSResourcesUtil.getLayoutId(getActivity(),
                "pps_activity_accountcenter"), container, false);

        listViewListener = new OnItemListSelectedListener();
        
        list1 = (ListView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
                "list1"));
        list2 = (ListView) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
                "list2"));
        
        PPSCornerAdapter adapter1 = new PPSCornerAdapter(getActivity(), getListData1());
        list1.setAdapter(adapter1);
        list1.setOnItemClickListener(listViewListener);
        // Called after setAdapter because it measures the adapter's own row views; without an
        // adapter it returns without changing anything.
        setListViewHeightBasedOnChildren(list1);
        
        PPSCornerAdapter adapter2 = new PPSCornerAdapter(getActivity(), getListData2());
        list2.setAdapter(adapter2);
        list2.setOnItemClickListener(listViewListener);
        setListViewHeightBasedOnChildren(list2);
        
        backBtn = (Button) view.findViewById(PPSResourcesUtil.getViewID(getActivity(),
                "accountcenter_back"));
        backBtn.setOnClickListener(this);

        userNameText = (TextView) view.findViewById(PPSResourcesUtil.getViewID(
                getActivity(), "accountcenter_username"));
        userImage = (ImageView) view.findViewById(PPSResourcesUtil.getViewID(
                getActivity(), "accountcenter_face"));
        
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        
        // The header is filled only when a user is logged in; otherwise the layout's defaults
        // stay.
        if (PPSGameLoginApi.isLogin()) {
            if (PPSGameLoginApi.GUESTISLOGIN) {
                userNameText.setText(getResources().getString(
                        PPSResourcesUtil.getStringId(getActivity(), "ppsgame_guest")));
            } else {
                PPSUser user = PPSGameLoginApi.getUser();
                // A name made only of spaces counts as empty, so the email is shown instead, or an
                // empty string if the email is null.
                if(user.name!=null && user.name.trim().length()>0){
                    userNameText.setText(user.name);
                }else{
                    userNameText.setText(user.email==null?"":user.email);
                }
                
            }
            // The default avatar is set as the background first; the remote face image is loaded
            // over it only when the network is up, and otherwise a toast reports no network.
            userImage.setBackgroundResource(PPSResourcesUtil.getDrawableId(getActivity(),
                    "pps_touxiang"));
            if (GeneraryUsing.isNetworkAvailable(getActivity())) {
                AsyncImageLoader.setImageViewFromUrl(PPSGameLoginApi.getUser().face,
                        userImage);
            } else {
                GeneraryUsing.showToast(getActivity(), getResources().getString(
                        PPSResourcesUtil.getStringId(getActivity(), "ppsgame_net_invalid")));
            }

        }
    }
    
    @Override
    public void onClick(View v) {
        if(backBtn.getId()==v.getId()){
            fragmentListener.removerFragment();
        }
    }
    
    /**
     * With purchases hidden the list has one row, change account at position 0; otherwise recharge
     * is at 0 and change account at 1. The change-account map has no "image" key.
     */
    private ArrayList<HashMap<String, Object>> getListData1() {
        ArrayList<HashMap<String, Object>> map_list1 = new ArrayList<HashMap<String, Object>>();
        
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        HashMap<String, Object> map2 = new HashMap<String, Object>();

        if(!PPSPaymetManager.isHiddenPruchase){
            map1.put("title", getResources().getString(
                    PPSResourcesUtil.getStringId(getActivity(), "pps_rechargecenter")));
            map1.put("image", PPSResourcesUtil.getDrawableId(getActivity(), "pps_arrow"));
            map_list1.add(map1);
        }
        map2.put("title",
                getResources().getString(
                        PPSResourcesUtil.getStringId(getActivity(), "pps_changeaccount")));
        map_list1.add(map2);

        return map_list1;
    }

    /**
     * Always two rows, customer care at position 0 and about at 1, each with the arrow image.
     */
    private ArrayList<HashMap<String, Object>> getListData2() {
        ArrayList<HashMap<String, Object>> map_list1 = new ArrayList<HashMap<String, Object>>();
        
        HashMap<String, Object> map1 = new HashMap<String, Object>();
        HashMap<String, Object> map2 = new HashMap<String, Object>();

        map1.put("title",
                getResources().getString(
                        PPSResourcesUtil.getStringId(getActivity(), "pps_customercare")));
        map1.put("image", PPSResourcesUtil.getDrawableId(getActivity(), "pps_arrow"));
        map2.put("title",
                getResources().getString(PPSResourcesUtil.getStringId(getActivity(), "pps_about")));
        map2.put("image", PPSResourcesUtil.getDrawableId(getActivity(), "pps_arrow"));
        
        map_list1.add(map1);
        map_list1.add(map2);
        return map_list1;
    }

    /**
     * Sums each row's measured height and adds the divider height count minus 1 times. For
     * example, two 48-pixel rows with a 1-pixel divider give 48 + 48 + 1 = 97. The cast below
     * needs the list's layout params to be MarginLayoutParams, or it throws ClassCastException.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem != null) {
                // Both arguments 0 make an UNSPECIFIED MeasureSpec, so each row reports its
                // natural height.
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) params;
        // These margins are raw pixels and are not scaled for screen density.
        layoutParams.setMargins(10, 10, 10, 10);
        
        // Setting the params again is what applies the new height and margins and requests a new
        // layout.
        listView.setLayoutParams(params);
    }
    
    class OnItemListSelectedListener implements android.widget.AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            
            if(list1.getId()==parent.getId()){
                // With purchases shown, positions 0 and 1 map to recharge and change account; in
                // the else branch any tap opens the switch dialog, since its only row is change
                // account.
                if(!PPSPaymetManager.isHiddenPruchase){
                    if(position==0){//充值中心
                        // Recharge needs a non-guest login: guests and logged-out users get
                        // different toasts, and only real users reach PPSPurchasesActivity.
                        if(PPSPlatform.getInstance().isLogin()){
                            if (PPSGameLoginApi.GUESTISLOGIN) {
                                GeneraryUsing.showToast(getActivity(), getResources().getString(
                                        PPSResourcesUtil.getStringId(getActivity(),
                                                "ppsgame_payment_guest")));
                            } else {
                                Intent intent = new Intent(getActivity(),
                                        PPSPurchasesActivity.class);
                                intent.putExtra("isLeavePlatform", false);
                                getActivity().startActivity(intent);
                            }
                        }else{
                            GeneraryUsing.showToast(getActivity(), getResources().getString(
                                    PPSResourcesUtil.getStringId(getActivity(),
                                            "ppsgame_payment_notlogin")));
                        }
                    }
                    
                    if(position==1){
                        String msg = "";
                        if (PPSPlatform.getInstance().isLogin()) {
                            msg = getResources().getString(
                                    PPSResourcesUtil.getStringId(getActivity(),
                                            "ppsgame_account_logout"));
                        } else {
                            msg = getResources().getString(
                                    PPSResourcesUtil.getStringId(getActivity(),
                                            "ppsgame_account_login_msg"));
                        }
                        showChangeAccountDialog(msg);
                    }
                }else{
                    String msg = "";
                    if (PPSPlatform.getInstance().isLogin()) {
                        msg = getResources().getString(
                                PPSResourcesUtil.getStringId(getActivity(),
                                        "ppsgame_account_logout"));
                    } else {
                        msg = getResources().getString(
                                PPSResourcesUtil.getStringId(getActivity(),
                                        "ppsgame_account_login_msg"));
                    }
                    showChangeAccountDialog(msg);
                }
                // Selection goes back to the first row after each tap on this list.
                list1.setSelection(0);
            }
            
            if(list2.getId()==parent.getId()){
                if (position == 0) {// 客服中心
                    // Type 1 is customer care and type 2 is about; the new fragment shares this
                    // fragment's listener, and switchFragment gets this fragment as the one being
                    // replaced.
                    PPSWebFragment webFragment = new PPSWebFragment(fragmentListener);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 1);
                    webFragment.setArguments(bundle);
                    fragmentListener.switchFragment(PPSUserCenterFragment.this, webFragment);
                }
                
                if (position == 1) {// 关于
                    PPSWebFragment webFragment = new PPSWebFragment(fragmentListener);
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", 2);
                    webFragment.setArguments(bundle);
                    fragmentListener.switchFragment(PPSUserCenterFragment.this, webFragment);
                }
                list2.setSelection(0);
            }
            
        }
        
        // 切换账号弹出提示
        private void showChangeAccountDialog(String msg){
            // The caller picks the message: a logout prompt when logged in, a login prompt
            // otherwise; the buttons are the same in both cases.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(
                    PPSResourcesUtil.getStringId(getActivity(),
                            "ppsgame_dialog_title_normal")));
            builder.setMessage(msg);
            builder.setPositiveButton(
                    getResources().getString(
                            PPSResourcesUtil.getStringId(getActivity(),
                                    "ppsgame_dialog_commit")),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            //清除自动登陆信息
                            GeneraryUsing.setIsAutoLogin(getActivity(),
                                    false);
                            //为触发账号错误时用户没有登陆时的操作，登出失败
                            if (PPSPlatform.getInstance().isLogin()) {
                                // Logout is called only when logged in, with a null listener, so
                                // its result is not waited for before the activity switch below.
                                PPSGameLogoutApi.userLogout(getActivity(), null);
                            }
                            
                            Intent intent = new Intent(getActivity(), PPSUserActivity.class);
                            getActivity().startActivity(intent);
                            getActivity().finish();
                        }
                    });

            builder.setNegativeButton(getResources().getString(
                    PPSResourcesUtil.getStringId(getActivity(), "ppsgame_dialog_cancel")),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog dialog = builder.create();
            // Taps outside do not close the dialog; the cancel button only dismisses it and leaves
            // the account unchanged.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        
    }
}
