package com.elmemex.utils;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.BaseConstant;
import com.elmemex.base.net.BaseOkhttp;

import java.util.Map;
import java.util.TreeMap;

/** Calls a method of the account server: POST {baseUrl}api with the method and its parameters as form fields. */
public class HttpUtils {

    /** onSuccess(reply) / onFailure(message, exception), called on the main thread. */
    public interface RequestCallback extends BaseOkhttp.RequestCallback {
    }

    public static void getData(Map<String, String> params, String method, RequestCallback callback) {
        Map<String, String> fields = new TreeMap<>(params);
        fields.put("method", method);
        BaseOkhttp.getInstance().postForm(BaseConstant.baseUrl + "api", fields, new BaseOkhttp.RequestCallback() {
            @Override
            public void onSuccess(String response) {
                BaseApplication.handler.post(() -> callback.onSuccess(response));
            }

            @Override
            public void onFailure(String msg, Exception e) {
                BaseApplication.handler.post(() -> callback.onFailure(msg, e));
            }
        });
    }
}
