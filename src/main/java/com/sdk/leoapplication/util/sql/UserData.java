/*
 * Plain public-field record for one saved account, built from a DbHelper row in the column order
 * uid, token, userType, username, password.
 */
package com.sdk.leoapplication.util.sql;

/**
 * 本地保存的登录账号
 */
public class UserData {

    public String uid;
    public String token;
    public String userType;
    public String username;
    public String password;

    public UserData(String uid, String token, String userType, String username, String password) {
        this.uid = uid;
        this.token = token;
        this.userType = userType;
        this.username = username;
        this.password = password;
    }
}
