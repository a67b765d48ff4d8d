/*
 * Immutable event holding a single boolean flag, set once in the constructor and read through
 * isStatus.
 */
package com.sdk.leoapplication.bean.event;

/**
 * EventBus 消息：支付流程结束，status 为 true 时关闭支付窗口
 */
public class PaymentFinishMessage {

    private boolean status;

    public PaymentFinishMessage(boolean status) {
        this.status = status;
    }

    public boolean isStatus() {
        return status;
    }
}
