/*
 * Shows short toasts through one shared instance, whose context getInstance replaces on every
 * call.
 */
package com.elmemex.base.util;

import android.content.Context;
import android.widget.Toast;

import com.elmemex.base.BaseConstant;

public class ToastUtils {
    private static final ToastUtils instance = new ToastUtils();
    private Context context;

    public static ToastUtils getInstance(Context context) {
        // The application context is kept rather than the caller's; a null context falls back to
        // BaseConstant.application.
        instance.context = context != null ? context.getApplicationContext() : BaseConstant.application;
        return instance;
    }

    public void showShortToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
