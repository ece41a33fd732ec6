package com.elmemex.base.util;

import java.util.Locale;

public class OtherUtils {

    /** A price in yuan with two decimals: "¥12.99". */
    public static String moneyFormat(double money) {
        return String.format(Locale.US, "¥%.2f", money);
    }
}
