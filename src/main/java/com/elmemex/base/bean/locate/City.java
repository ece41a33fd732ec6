package com.elmemex.base.bean.locate;

import java.io.Serializable;

/** A located or chosen place; affiliation is "定位失败" when locating failed. */
public class City implements Serializable {
    public String name = "";
    public String province = "";
    public String city = "";
    public String district = "";
    public String affiliation = "";
}
