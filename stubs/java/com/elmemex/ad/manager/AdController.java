/*
 * Stand-in for the ad SDKs' controller (GDT and Toutiao ads, not to be had here).
 * It shows no ad: its containers stay empty.
 */
package com.elmemex.ad.manager;

import android.app.Activity;
import android.view.ViewGroup;

public class AdController {

    public void show() {
    }

    public void destroy() {
    }

    public static class Builder {
        public Builder(Activity activity, String page) {
        }

        public Builder setContainer(ViewGroup container) {
            return this;
        }

        public Builder setBannerContainer(ViewGroup container) {
            return this;
        }

        public AdController create() {
            return new AdController();
        }
    }
}
