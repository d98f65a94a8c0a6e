package com.vellavo.tw.model;

/**
 * 注册过程中填写的数据，各注册步骤共用（MyApplication.GetRegisterData），不来自服务器
 */
public class RegisterData {
    public String name;//宝宝小名
    public String gender;//"M" 男 / "F" 女
    public long birthday;//出生日期（毫秒）
    public String phoneNum;//手机号
    private String avatarfile;//头像本地文件路径

    public void setAvatarfile(String avatarfile) {
        this.avatarfile = avatarfile;
    }
}
