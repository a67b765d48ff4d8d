/*
 * Eagerly created singleton holding one int style value, which is 0 until setOneLoginStyle runs;
 * with() always returns the same instance.
 */
package com.sdk.leoapplication.util.onelogin.holder;

/**
 * 保存一键登录授权页的样式（0 竖屏，1 横屏）
 */
public class Holder {

    private static final Holder instance = new Holder();

    private int oneLoginStyle;

    private Holder() {
    }

    public static Holder with() {
        return instance;
    }

    public void setOneLoginStyle(int oneLoginStyle) {
        this.oneLoginStyle = oneLoginStyle;
    }

    public int getOneLoginStyle() {
        return oneLoginStyle;
    }
}
