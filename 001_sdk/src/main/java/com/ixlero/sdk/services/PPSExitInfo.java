/*
 * Holds four strings for an exit prompt. The fields have no setters and can only be assigned from
 * within this package, so they stay null until then.
 */
package com.ixlero.sdk.services;

/**
 * 退出引导信息: 按钮文字和链接, 图片和图片链接
 */
public class PPSExitInfo {

    /** 按钮文字 */
    String btnTxt;

    /** 按钮链接 */
    String btnUrl;

    /** 图片地址 */
    String pic;

    /** 图片链接 */
    String picUrl;

    public String getBtnTxt() {
        return btnTxt;
    }

    public String getBtnUrl() {
        return btnUrl;
    }

    public String getPic() {
        return pic;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
