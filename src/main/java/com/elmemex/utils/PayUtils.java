package com.elmemex.utils;

import android.app.Activity;
import android.net.Uri;
import android.widget.LinearLayout;

import com.elmemex.base.BaseConstant;
import com.elmemex.base.util.GsonUtils;
import com.elmemex.base.util.SPUtil;
import com.elmemex.bean.PayBean;
import com.elmemex.bean.UserBean;
import com.just.agentweb.AgentWeb;

public class PayUtils {

    /** Opens the payment page ({baseUrl}pay) for the plan, the pay type ("ALI" or "WX") and the saved user in the container. */
    public static AgentWeb payByWXOrALI(Activity activity, LinearLayout webContainer, PayBean payBean, String payType) {
        String user = "";
        try {
            user = String.valueOf(GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean.class).getData().getId());
        } catch (Exception e) {
            // no saved user: the page shows the order without one
        }
        String url = Uri.parse(BaseConstant.baseUrl + "pay").buildUpon()
                .appendQueryParameter("code", payBean.getCode())
                .appendQueryParameter("money", String.valueOf(payBean.getMoney()))
                .appendQueryParameter("subject", payBean.getSubject())
                .appendQueryParameter("body", payBean.getBody())
                .appendQueryParameter("type", payType)
                .appendQueryParameter("user", user)
                .build().toString();
        return new AgentWeb(webContainer, url);
    }
}
