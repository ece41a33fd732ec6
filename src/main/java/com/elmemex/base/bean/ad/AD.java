/*
 * Declares the enum of ad origins, toutiao and gdt, inside an otherwise empty class.
 */
package com.elmemex.base.bean.ad;

public class AD {
    public enum AdOrigin { toutiao, gdt }
}
