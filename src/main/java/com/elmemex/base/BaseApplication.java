package com.elmemex.base;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.elmemex.base.bean.locate.City;
import com.elmemex.measure.R;

public class BaseApplication extends Application {
    /** Posts to the main thread. */
    public static Handler handler;
    /** The city the weather screen located last. */
    public static City locateCity = new City();

    @Override
    public void onCreate() {
        super.onCreate();
        BaseConstant.application = this;
        BaseConstant.channel = getString(R.string.channel);
        handler = new Handler(Looper.getMainLooper());
    }
}
