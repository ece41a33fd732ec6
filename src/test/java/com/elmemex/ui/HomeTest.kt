/*
 * Robolectric tests of the home screens. The manifest's launcher is the tabbed home, which starts
 * on the first of three tabs. Its tool buttons open their screens once the needed permissions are
 * granted, and two tools go to payment until a VIP user is saved. Back asks before quitting,
 * except for one channel value. The weather row needs GPS first. The older home opens a tools menu
 * and toggles the torch through camera2, or through an old Camera preview when the SDK level is
 * forced to 22.
 */
package com.elmemex.ui

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.elmemex.base.BaseConstant
import com.elmemex.base.util.SPUtil
import com.elmemex.measure.R
import com.elmemex.ui.activity.LightActivity
import com.elmemex.ui.activity.MirrorActivity
import com.elmemex.ui.activity.PayActivity
import com.elmemex.ui.activity.RulerActivity
import com.elmemex.ui.activity.RulerHomeTabActivity
import com.elmemex.widget.ExitDialog
import com.google.android.material.tabs.TabLayout
import com.lorvetro.module.ui.activity.WeatherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun launch(): RulerHomeTabActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The test checks that the launch intent names the tabbed home before building it through
        // its full lifecycle.
        assertEquals(RulerHomeTabActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(RulerHomeTabActivity::class.java, intent).setup().get()
    }

    private fun android.app.Activity.open(button: Int): String? {
        findViewById<View>(button)!!.performClick()
        // Returns the class of the activity the click started, or null if none. Reading it takes
        // it from the queue, so each call sees only its own start.
        return shadowOf(this).nextStartedActivity?.component?.className
    }

    @Test
    fun startsOnTheFirstOfThreeTabs() {
        val tabs = launch().findViewById<TabLayout>(R.id.tableLayout)!!
        val titles = (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.tabTitle).text.toString() }
        // The tabs read home, altimeter and mine.
        assertEquals(listOf("首页", "海拔仪", "我的"), titles)
        assertEquals(0, tabs.selectedTabPosition)
    }

    @Test
    fun homeButtonsOpenTheirToolsOnceAllowed() {
        val home = launch()
        home.findViewById<View>(R.id.cycleRulerBtn)!!.performClick()
        // The test confirms the dialog shown by the first click, then fakes the camera grant and
        // the permission-result callback with request code 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        home.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(CycleRulerActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)

        // With camera, audio and location already granted, each button opens its screen at once.
        // Ruler and distance lead to payment while no user is saved.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val tools = mapOf(
            R.id.rulerBtn to PayActivity::class.java, R.id.distanceBtn to PayActivity::class.java,
            R.id.flashBtn to LightActivity::class.java, R.id.dbBtn to DecibelActivity::class.java,
            R.id.compassBtn to CompassActivity::class.java, R.id.gradienterBtn to HorizontalActivity::class.java,
            R.id.markBtn to MarkActivity::class.java, R.id.jingziBtn to MirrorActivity::class.java
        )
        for ((button, screen) in tools) assertEquals(screen.name, home.open(button))

        // A saved user whose reply is OK with vip 13 lets ruler and distance open directly.
        SPUtil.getInstance().putString("userbean", """{"msg":"OK","data":{"id":1,"vip":13,"vipexpiretime":""}}""")
        assertEquals(RulerActivity::class.java.name, home.open(R.id.rulerBtn))
        assertEquals(DistanceActivity::class.java.name, home.open(R.id.distanceBtn))
    }

    @Test
    fun backAsksBeforeQuittingExceptOnAnzhi() {
        val home = launch()
        home.onBackPressed()
        // The first back press only shows the exit dialog; its yes button finishes the activity.
        assertFalse(home.isFinishing)
        (ShadowDialog.getLatestDialog() as ExitDialog).findViewById<View>(R.id.tv_yes)!!.performClick()
        assertTrue(home.isFinishing)

        // With this channel value, back finishes at once and shows no dialog.
        BaseConstant.channel = "_anzhi"
        val anzhi = launch()
        anzhi.onBackPressed()
        assertTrue(anzhi.isFinishing)
    }

    @Test
    fun weatherRowNeedsGpsThenOpensWeather() {
        val home = launch()
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With GPS off, the row shows a toast asking to turn location on and opens the location
        // settings.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        home.findViewById<View>(R.id.ll_weather)!!.performClick()
        assertEquals(app.getString(R.string.openLocation), ShadowToast.getTextOfLatestToast())
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).nextStartedActivity.action)

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        home.findViewById<View>(R.id.ll_weather)!!.performClick()
        // The weather screen is expected among the application's started activities, not the home
        // activity's.
        assertEquals(WeatherActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun olderHomeOpensToolsMenuAndTogglesTheTorch() {
        // The flash feature, plus back camera "0" reporting a flash unit, lets the torch path run.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        val cameraManager = app.getSystemService(CameraManager::class.java)
        val back = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(back).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
        shadowOf(cameraManager).addCamera("0", back)
        val home = Robolectric.buildActivity(RulerHomeActivity::class.java).setup().get()
        assertEquals(OtherToolsActivity::class.java.name, home.open(R.id.base_right))
        assertEquals(HorizontalActivity::class.java.name, home.open(R.id.gradienterBtn))
        home.findViewById<View>(R.id.flashBtn)!!.performClick()
        // Two clicks turn the torch on and then off again.
        assertTrue(shadowOf(cameraManager).getTorchMode("0"))
        home.findViewById<View>(R.id.flashBtn)!!.performClick()
        assertFalse(shadowOf(cameraManager).getTorchMode("0"))
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is forced to 22 so the flash button takes the old Camera path. The finally block
        // restores the real level for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1)
        try {
            home.findViewById<View>(R.id.flashBtn)!!.performClick()
            // On that path an opened camera must be previewing and not yet released.
            assertTrue(shadowOf(home.camera!!).isPreviewing && !shadowOf(home.camera!!).isReleased)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        home.onBackPressed()
        // Back on the older home also asks through the exit dialog.
        assertTrue(ShadowDialog.getLatestDialog() is ExitDialog)
    }
}
