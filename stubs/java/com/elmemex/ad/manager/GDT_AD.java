/*
 * Stand-in for an ad SDK's loader (not to be had here): it only holds the activity it is given.
 */
package com.elmemex.ad.manager;

import android.app.Activity;

public class GDT_AD {
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
