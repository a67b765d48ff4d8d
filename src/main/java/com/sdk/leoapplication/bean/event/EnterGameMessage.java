/*
 * Immutable event holding one query-parameter string, set only in the constructor and read through
 * getParam.
 */
package com.sdk.leoapplication.bean.event;

/**
 * EventBus 消息：登录成功后进入游戏，param 为拼接到游戏地址后的参数
 */
public class EnterGameMessage {

    private String param;

    public EnterGameMessage(String param) {
        this.param = param;
    }

    public String getParam() {
        return param;
    }
}
