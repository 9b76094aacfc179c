/*
 * Carries the payment request the game page sends; all four values, including the amount, are kept
 * as strings, so any numeric check or conversion is left to the code that uses them.
 */
package com.renberex.demo.sdw.entity;

/**
 * 游戏页面发起支付的参数（JS接口channelPayment）
 */
public class GetChannelPayment {

    /**
     * 游戏订单号
     */
    private String cpOrderId;
    /**
     * Account id as supplied by the page; nothing in this class ties it to the logged-in user.
     */
    private String accountId;
    /**
     * 商品名
     */
    private String subject;
    /**
     * 金额
     */
    private String amount;

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
