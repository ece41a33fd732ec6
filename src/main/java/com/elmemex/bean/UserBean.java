/*
 * Read-only holder of a login reply: a message and a data part with the user id, the VIP level and
 * its expiry text.
 */
package com.elmemex.bean;

/** The account server's login reply. */
public class UserBean {
    private String msg;
    private DataBean data;

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private long id;
        /** 0 none, 1/3/12 months, 13 for ever. */
        private int vip;
        /** "yyyy-MM-dd HH:mm:ss". */
        private String vipexpiretime;

        public long getId() {
            return id;
        }

        public int getVip() {
            return vip;
        }

        public String getVipexpiretime() {
            return vipexpiretime;
        }
    }
}
