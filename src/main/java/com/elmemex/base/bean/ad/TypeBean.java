package com.elmemex.base.bean.ad;

/** A page's ad settings. */
public class TypeBean {
    public StatusBean incentive_video;
}
