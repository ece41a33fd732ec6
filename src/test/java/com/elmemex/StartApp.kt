package com.elmemex

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Not a test: starts the app as Android does (the application, then the manifest's launcher through
 * its lifecycle) with the stub server running, and prints what the first screen shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        TestServer.use()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(launcher, launch).setup().get().window.decorView
        val texts = ArrayList<String>()
        var tabs: TabLayout? = null
        fun walk(view: View) {
            if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
            if (view is TabLayout) tabs = view
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(screen)
        println("${app.javaClass.simpleName} started ${launcher.simpleName}")
        println("shows: " + texts.joinToString(" | "))
        tabs?.let { println("selected tab: " + it.getTabAt(it.selectedTabPosition)?.customView?.findViewById<TextView>(com.elmemex.measure.R.id.tabTitle)?.text) }
    }
}
