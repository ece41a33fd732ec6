/*
 * Tests WeatherActivity against TestServer. locate() builds the screen, gives its geocoder a fixed
 * address and the shadow LocationManager a GPS fix, then waits until the PM2.5 text shows the
 * value expected for that place. The tests read the current conditions, the three-day list and the
 * hourly forecast from there. They also check the message shown when no fix arrives and the
 * text-to-speech output, which a SpeakEvent posted on the default EventBus stops.
 */
package com.lorvetro.module

import android.Manifest
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.TestServer
import com.elmemex.waitFor
import com.lorvetro.module.bean.event.SpeakEvent
import com.lorvetro.module.ui.activity.WeatherActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    private val app = RuntimeEnvironment.getApplication()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * The server and the location permission are set up in init, so both are in place before any
     * activity is built.
     */
    init {
        TestServer.use()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Gives null instead of throwing when the view is absent.
     */
    private fun WeatherActivity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /** Opens the weather screen and gives it a fix in Shenzhen's Nanshan district, or in [place]. */
    private fun locate(place: List<String> = listOf("广东省", "深圳市", "南山区"), pm25: String = "20"): WeatherActivity {
        val activity = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        // The address is filled as province, city and district from place, in that order.
        shadowOf(activity.geocoder).setFromLocation(listOf(Address(Locale.CHINA).apply {
            adminArea = place[0]; locality = place[1]; subLocality = place[2]
        }))
        shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.53; longitude = 113.93 })
        // The Shenzhen default expects 20; the Mohe case passes 15.
        waitFor { activity.text(R.id.tv_pm25) == "$pm25 μg/m³" }
        return activity
    }

    @Test
    fun locatedDistrictShowsItsCitysAirAndForecast() {
        val weather = locate()
        assertEquals("27", weather.text(R.id.curr_temp))
        assertEquals("东南风", weather.text(R.id.tv_windDire))
        val days = weather.findViewById<RecyclerView>(R.id.threeDayRecycler)!!
        waitFor { days.childCount >= 3 }
        val third = Calendar.getInstance().apply { add(Calendar.DATE, 2) }
        // DAY_OF_WEEK is 1 for Sunday, hence the −1 into a week array that starts on Sunday.
        val week = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[third.get(Calendar.DAY_OF_WEEK) - 1]
        // Each row's text holds its day label before the first double space.
        assertEquals(listOf("今天", "明天", week), (0..2).map { (days.getChildAt(it) as TextView).text.split("  ")[0] })
        // The hourly forecast starts at the next full hour; for example, at 14:37 it must start
        // with "15:00".
        val nextHour = SimpleDateFormat("HH:00", Locale.US).format(Date(System.currentTimeMillis() + 3600_000))
        assertTrue(weather.text(R.id.hourForecast)!!.startsWith(nextHour))
    }

    @Test
    fun forecastShowsWithoutSunriseData() {
        val days = locate(listOf("黑龙江省", "大兴安岭地区", "漠河市"), pm25 = "15").findViewById<RecyclerView>(R.id.threeDayRecycler)!!
        waitFor { days.childCount >= 3 }
    }

    @Test
    fun failedLocationAsksForPermissionOrNetwork() {
        val weather = Robolectric.buildActivity(WeatherActivity::class.java).setup().get()
        // No fix is ever given, and the looper is advanced 22 seconds in two steps before the
        // failure message is read.
        repeat(2) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)) }
        assertEquals("请开启定位权限或网络连接", weather.text(R.id.address))
    }

    @Test
    fun speechSpeaksTheHeaderAndStopsForAnotherCity() {
        val weather = locate()
        val button = weather.findViewById<ImageView>(R.id.speaker_normal)!!
        button.performClick()
        val spoken = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).lastSpokenText
        // The spoken text must begin with the district, condition, 27 degrees and the air-quality
        // index 35 taken from the shown data.
        assertTrue(spoken, spoken.startsWith("为你播报最新天气，南山区当前天气为多云，温度为27摄氏度，空气质量指数为35，优"))
        val anim = button.background as AnimationDrawable
        assertTrue(anim.isRunning)
        // A SpeakEvent for another city with false stops the speaker animation.
        EventBus.getDefault().post(SpeakEvent("北京市", false))
        assertFalse(anim.isRunning)
    }
}
