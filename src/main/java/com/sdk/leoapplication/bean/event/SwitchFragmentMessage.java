/*
 * Immutable event holding the target page name, set once in the constructor; ShowFragment posts it
 * with "login".
 */
package com.sdk.leoapplication.bean.event;

/**
 * EventBus 消息：切换登录区的页面，dist 为目标页面名称（如 "login"、"register"）
 */
public class SwitchFragmentMessage {

    private String dist;

    public SwitchFragmentMessage(String dist) {
        this.dist = dist;
    }

    public String getDist() {
        return dist;
    }
}
