/*
 * Status bar helpers: one tints the bar black at a chosen alpha, the other moves a view down by
 * the bar's height.
 */
package com.elmemex.base.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

object BarUtils {
    /** A black status bar of the given alpha (0–255). */
    fun setStatusBarAlpha(activity: Activity, alpha: Int) {
        activity.window.statusBarColor = Color.argb(alpha, 0, 0, 0)
    }

    fun addMarginTopEqualStatusBarHeight(view: View) {
        val res = view.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        // With no status_bar_height dimen, id is 0 and the margin stays as it was. The height is
        // added to the existing margin, so a second call doubles it.
        params.topMargin += if (id > 0) res.getDimensionPixelSize(id) else 0
        view.layoutParams = params
    }
}
