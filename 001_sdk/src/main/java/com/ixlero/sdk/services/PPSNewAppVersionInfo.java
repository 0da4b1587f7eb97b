package com.ixlero.sdk.services;

/**
 * 游戏更新：游戏新版本信息
 */
public class PPSNewAppVersionInfo {

    /**
     * 标题
     */
    public String tip_title;

    /**
     * 描述
     */
    public String tip_content;

    /**
     * 游戏地址
     */
    public String tip_url;

    /**
     * 是否强制更新：0不强制，1强制。
     */
    public int force_update;

    /**
     * 最新版本号
     */
    public String game_version;

    /**
     * 该版本是否受验证：1、受验证，0、不受验证
     */
    public int status;

    /**
     * 更新次数标识。必须比本地记录的更新次数大，才能被提示更新
     */
    public int version_times;
}
