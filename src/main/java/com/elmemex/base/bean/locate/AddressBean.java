package com.elmemex.base.bean.locate;

/** A weather page's place and header. */
public class AddressBean {
    private City city;
    private HeaderBean header;

    public void setCity(City city) {
        this.city = city;
    }

    public void setHeader(HeaderBean header) {
        this.header = header;
    }
}
