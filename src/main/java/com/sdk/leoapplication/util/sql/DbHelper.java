/*
 * Persists accounts in an SQLite table through a lazily created singleton. init must run before
 * save, delete or getAllUser, because mOpenHelper is null until then and those calls would throw
 * NullPointerException. save upserts by uid, and getAllUser returns rows in descending rowid
 * order, newest first.
 */
package com.sdk.leoapplication.util.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 已登录账号的本地数据库：每个 uid 一行，最近登录的排在最前
 */
public class DbHelper {

    private static final String DB_NAME = "sdk_user.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "user";

    private static DbHelper instance;

    private SQLiteOpenHelper mOpenHelper;

    private DbHelper() {
    }

    public static synchronized DbHelper getInstance() {
        if (instance == null) {
            instance = new DbHelper();
        }
        return instance;
    }

    public void init(Context context) {
        // Takes the application context, so the helper keeps no reference to an Activity; calling
        // init again replaces the helper.
        mOpenHelper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE constraint on uid is what lets CONFLICT_REPLACE in save swap an old
                // row out; without it, duplicate rows would accumulate.
                db.execSQL("CREATE TABLE " + TABLE + " (uid TEXT UNIQUE, token TEXT, user_type TEXT,"
                        + " username TEXT, password TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * 保存账号；同一 uid 的旧记录被替换，新行的 rowid 最大，因此排在最前
     */
    public void save(UserData data) {
        if (data == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uid", data.uid);
        values.put("token", data.token);
        values.put("user_type", data.userType);
        values.put("username", data.username);
        values.put("password", data.password);
        // REPLACE deletes the conflicting row and inserts a new one, so the rowid changes. For
        // example, with rows A(1) and B(2), saving A again leaves B(2) and A(3), and getAllUser
        // returns A first.
        mOpenHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 删除账号
     */
    public void delete(String uid) {
        // A uid with no matching row deletes nothing and is not treated as an error.
        mOpenHelper.getWritableDatabase().delete(TABLE, "uid = ?", new String[]{uid});
    }

    /**
     * @return 全部账号，最近登录的在前
     */
    public List<UserData> getAllUser() {
        List<UserData> list = new ArrayList<>();
        try (Cursor cursor = mOpenHelper.getReadableDatabase().query(TABLE,
                new String[]{"uid", "token", "user_type", "username", "password"},
                null, null, null, null, "rowid DESC")) {
            while (cursor.moveToNext()) {
                list.add(new UserData(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        }
        return list;
    }
}
