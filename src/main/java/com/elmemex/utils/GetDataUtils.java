/*
 * Static helpers that read the user's membership data from the JSON stored under "userbean" in
 * SPUtil, parsing it again on each call.
 */
package com.elmemex.utils;

import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.SPUtil;
import com.elmemex.bean.UserBean;

public class GetDataUtils {

    public static boolean isVip() {
        int level = 0;
        // Any failure is swallowed and leaves level at 0, so the user counts as not VIP; this
        // includes missing JSON, a parse error or a null data part.
        try {
            UserBean userBean = GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean.class);
            level = userBean.getData().getVip();
        } catch (Exception e) {
        }

        // Any nonzero level counts, e.g. 2 gives true. The result is written back under "isvip" on
        // every call.
        boolean isvip=(level==0)?false:true;
        SPUtil.getInstance().putBoolean("isvip",isvip);
        return isvip;
    }

    public static String vipExpireTime() {
        try {
            UserBean userBean = GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean.class);
            return userBean.getData().getVipexpiretime();
        } catch (Exception e) {
            // An empty string means the data was missing or could not be read.
            return "";
        }
    }

    public static int vipLevel() {
        try {
            UserBean userBean = GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean.class);
            return userBean.getData().getVip();
        } catch (Exception e) {
            e.printStackTrace();
            // Like isVip, this falls back to 0 when nothing can be read.
            return 0;
        }
    }
}
