/*
 * Mutable holder for one purchase request, filled through its setters and read back through its
 * getters. Every object field is null until set, while the two int fields start at 0; those two
 * have getters only, so nothing in this class ever changes them from 0.
 */
package com.sdk.leoapplication.model.userbean;

/**
 * 支付参数（游戏页面下单时传入，orderID 为平台生成的订单号）
 */
public class PayParam {

    private String cpBill;
    private String productId;
    private String productName;
    private String productDesc;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Boxed Integer, unlike the String roleLevel in RoleParam, so copying between the two needs a
     * parse. It reads as null until set, and auto-unboxing an unset value into an int throws
     * NullPointerException.
     */
    private Integer roleLevel;
    /**
     * Boxed Float with the same null-until-set rule; any arithmetic on an unset price unboxes null
     * and throws.
     */
    private Float price;
    private String extension;
    /**
     * Null until setOrderID runs; code that reads it earlier gets null, not an empty string.
     */
    private String orderID;
    private int partner_out;
    private int is_pay;

    public String getCpBill() {
        return cpBill;
    }

    public void setCpBill(String cpBill) {
        this.cpBill = cpBill;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(Integer roleLevel) {
        this.roleLevel = roleLevel;
    }

    public Float getPrice() {
        return price;
    }

    public void setPrice(Float price) {
        this.price = price;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getPartner_out() {
        return partner_out;
    }

    public int getIs_pay() {
        return is_pay;
    }
}
