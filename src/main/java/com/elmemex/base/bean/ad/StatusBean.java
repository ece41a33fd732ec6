package com.elmemex.base.bean.ad;

/** One ad slot: whether it is on, its origins ("toutiao_gdt") and their shares ("1_1"). */
public class StatusBean {
    public Boolean status;
    public String ad_origin = "";
    public String ad_percent = "";
}
