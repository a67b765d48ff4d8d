/*
 * Plain mutable holder for the logged-in account, filled through setters and read through getters,
 * with no validation or derived values. String fields stay null until set, and the two int fields
 * start at 0, so a value of 0 cannot be told apart from one that was never set.
 */
package com.sdk.leoapplication.model.userbean;

/**
 * 登录用户信息
 */
public class UserInfo {

    private String userId;
    private String userName;
    private String nickName;
    private String token;
    /**
     * Kept apart from token; ShowRedPacketIcon sends this value, not token, with the red-packet
     * request.
     */
    private String sdkToken;
    private String headImg;
    private int userType;
    /**
     * Int flag defaulting to 0; nothing in this class restricts it to 0 or 1.
     */
    private int bindPhone;
    private String phone;
    /**
     * The field name starts with a lowercase e followed by a capital, so the accessors are
     * geteMail and seteMail rather than getEMail.
     */
    private String eMail;
    private String qq;
    private String weixin;
    private String trueName;
    private String idNo;
    /**
     * Kept as a String, not a number; callers must parse it before any arithmetic, and it may be
     * null.
     */
    private String platcoin;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSdkToken() {
        return sdkToken;
    }

    public void setSdkToken(String sdkToken) {
        this.sdkToken = sdkToken;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public int getBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(int bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String geteMail() {
        return eMail;
    }

    public void seteMail(String eMail) {
        this.eMail = eMail;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getTrueName() {
        return trueName;
    }

    public void setTrueName(String trueName) {
        this.trueName = trueName;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getPlatcoin() {
        return platcoin;
    }

    public void setPlatcoin(String platcoin) {
        this.platcoin = platcoin;
    }
}
