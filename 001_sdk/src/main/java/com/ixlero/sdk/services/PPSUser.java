/*
 * Plain holder for a user profile whose public fields are filled elsewhere. The only logic is
 * toString, which lists uid, name, nickName, face, level and ppsDou one per line and leaves out
 * phone, email, sign and timestamp.
 */
package com.ixlero.sdk.services;

public class PPSUser {

    /** 用户uid */
    public String uid;

    /** 用户账户名，登录账号 */
    public String name;

    /** 用户昵称，显示名称 */
    public String nickName;

    /** 头像地址 */
    public String face;

    /** 用户等级，就是用户的L等级 e:L86 */
    public String level;

    /** pps逗币的数量 */
    public String ppsDou;
    
    /** 手机号码 */
    public String phone;
    
    /** 邮箱*/
    public String email;
    
    /** 签名*/
    public String sign;
    
    /** 时间戳*/
    public int timestamp;

    @Override
    public String toString() {
        StringBuffer share = new StringBuffer();
        // Null fields print as "null", and the last line has no trailing newline.
        share.append("uid => " + this.uid).append("\n");
        share.append("name => " + this.name).append("\n");
        share.append("nickName => " + this.nickName).append("\n");
        share.append("face => " + this.face).append("\n");
        share.append("level => " + this.level).append("\n");
        share.append("ppsDou => " + this.ppsDou);
        return share.toString();
    }
}
