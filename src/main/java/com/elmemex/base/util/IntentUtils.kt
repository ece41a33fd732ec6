/*
 * Opens screens either by route path, through a fixed table of class names, or directly by class.
 */
package com.elmemex.base.util

import android.content.Context
import android.content.Intent
import com.elmemex.base.BaseConstant

object IntentUtils {
    /** Route path → activity class name. */
    private val routes = mapOf(
        "/weather/main/WeatherActivity" to "com.lorvetro.module.ui.activity.WeatherActivity",
        "/app/main/AppInfoActivity" to "com.elmemex.ui.activity.AppInfoActivity",
        "/house/main/HomeActivity" to "com.elmemex.house.HomeActivity"
    )

    /** Starts the activity of a route; an unknown path only logs. */
    fun toActivity(path: String) {
        val name = routes[path] ?: return lg("no route for $path")
        // The application context is not an activity, so starting from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        BaseConstant.application.startActivity(
            Intent().setClassName(BaseConstant.application, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun toActivity(context: Context?, clazz: Class<*>) {
        // A null context starts nothing.
        context?.startActivity(Intent(context, clazz))
    }
}
