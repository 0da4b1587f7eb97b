/*
 * Host activity callbacks for SDK fragments: swapping one fragment for another, removing the
 * current one and showing or hiding a shared loading dialog.
 */
package com.ixlero.sdk.fragment;

import android.app.Dialog;
import android.support.v4.app.Fragment;

public interface PPSFragmentListener {

    public void switchFragment(Fragment from, Fragment to);

    /**
     * 移除当前Fragment
     * 
     */
    public void removerFragment();

    /**
     * 显示对话框
     */
    public void showDialog(String text);

    /**
     * 隐藏对话框
     */
    public void hiddenDialog();

    public Dialog getDialog();

}
