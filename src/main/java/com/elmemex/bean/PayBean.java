/*
 * Plain holder for one VIP plan, filled by the full constructor. select is the only field with a
 * setter, so it alone can change afterwards.
 */
package com.elmemex.bean;

/** A VIP plan: its code (VIP1, VIP3, VIP12, VIP13), name, price and order texts. */
public class PayBean {
    private String code;
    private String time;
    private double money;
    private boolean select;
    private String subject;
    private String body;

    /**
     * Leaves every field at its default: null texts, 0 money and select false.
     */
    public PayBean() {
    }

    public PayBean(String code, String time, double money, boolean select, String subject, String body) {
        this.code = code;
        this.time = time;
        this.money = money;
        this.select = select;
        this.subject = subject;
        this.body = body;
    }

    public String getCode() {
        return code;
    }

    public String getTime() {
        return time;
    }

    public double getMoney() {
        return money;
    }

    public boolean getSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }
}
