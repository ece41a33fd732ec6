/*
 * Finds the phone's place and shows its weather in a single fragment. initView starts locating. A
 * last known fix from an enabled GPS or network provider is used at once; otherwise the activity
 * requests updates and posts a ten-second timeout that reports no fix. located cancels both
 * sources, geocodes the fix on a background thread, and hands a City, or a failure City, back to
 * the UI thread. show records that city as the app's located city and adds the fragment the first
 * time, then updates it on later calls. A shared Speaker reads text aloud and announces the end
 * over EventBus.
 */
package com.lorvetro.module.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import com.elmemex.base.BaseApplication
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.bean.locate.City
import com.lorvetro.module.R
import com.lorvetro.module.bean.event.SpeakEvent
import com.lorvetro.module.ui.fragment.WeatherFragment
import org.greenrobot.eventbus.EventBus
import java.util.Locale
import kotlin.concurrent.thread

/** Route /weather/main/WeatherActivity: locates the phone and shows its place's weather. */
class WeatherActivity : BaseActivity() {
    /**
     * Pages call speak and stop on this; it is null until initView runs.
     */
    var speaker: Speaker? = null
    private var fragment: WeatherFragment? = null
    /**
     * The city whose speech was last started; onDone tags its finish event with this value.
     */
    private var speakingCity = ""
    private val locationManager by lazy { getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    private val locationListener = LocationListener { located(it) }
    /**
     * Posted as the timeout in startLocation; it reports that no fix came.
     */
    private val noFix = Runnable { located(null) }
    val geocoder by lazy { Geocoder(this, Locale.CHINA) }

    companion object {
        private const val FIX_TIMEOUT = 10_000L
    }

    override fun getLayoutId(): Int = R.layout.activity_weather

    override fun initView() {
        actionBar.visibility = View.GONE
        speaker = Speaker()
        startLocation()
    }

    /** Locates (the last known fix, else the next within 10 s, by GPS or network), then finds the place's names. */
    @SuppressLint("MissingPermission")
    fun startLocation() {
        try {
            // Only enabled providers are asked. GPS is listed first, so its last fix wins when
            // both providers have one.
            val providers = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).filter { locationManager.isProviderEnabled(it) }
            val last = providers.firstNotNullOfOrNull { locationManager.getLastKnownLocation(it) }
            // If no provider is enabled there is nothing to wait for, so the failure is shown at
            // once.
            if (last != null || providers.isEmpty()) return located(last)
            // Updates are asked every 1000 ms at any distance. The first fix from either provider
            // ends the wait, because located removes the listener.
            providers.forEach { locationManager.requestLocationUpdates(it, 1000L, 0f, locationListener) }
            BaseApplication.handler.postDelayed(noFix, FIX_TIMEOUT)
        } catch (e: SecurityException) {
            // Calls without location permission throw SecurityException; the failure city is shown
            // instead.
            located(null)
        }
    }

    private fun located(location: Location?) {
        // located can be reached from the listener, the timeout or directly, so it cancels both
        // each time. Later fixes or the timeout then do not call it again.
        locationManager.removeUpdates(locationListener)
        BaseApplication.handler.removeCallbacks(noFix)
        if (location == null) return show(failed())
        // Geocoder lookups block and may use the network, so they run off the main thread.
        thread {
            val address = try {
                @Suppress("DEPRECATION")
                geocoder.getFromLocation(location.latitude, location.longitude, 1)?.firstOrNull()
            } catch (e: Exception) {
                null
            }
            // Both province (adminArea) and city (locality) are required. A missing subLocality
            // gives an empty district and uses the city as the name; for example, province P, city
            // C and no district give name C and affiliation "P C".
            val city = if (address?.adminArea == null || address.locality == null) failed() else City().apply {
                province = address.adminArea
                city = address.locality
                district = address.subLocality ?: ""
                name = address.subLocality ?: address.locality
                affiliation = listOf(province, city, district).filter { it.isNotEmpty() }.joinToString(" ")
            }
            runOnUiThread { show(city) }
        }
    }

    /**
     * Only name and affiliation are set, to the location-failed text; the other City fields keep
     * their defaults.
     */
    private fun failed() = City().apply {
        name = "定位失败"
        affiliation = "定位失败"
    }

    private fun show(city: City) {
        // The geocoding thread can finish after the activity closes; then nothing is recorded or
        // shown.
        if (isFinishing) return
        BaseApplication.locateCity = city
        val shown = fragment
        if (shown == null) {
            // The first result creates the fragment with the city; later results, such as from
            // another startLocation call, only update it.
            fragment = WeatherFragment.newInstance(city)
            supportFragmentManager.beginTransaction().add(R.id.weather_container, fragment!!).commit()
        } else {
            shown.updateLocateWeather(city)
        }
    }

    /** A page's speech stops the others'. */
    fun stopOther(cityName: String) {
        // The city is recorded before posting, so the finish event from onDone carries it. The
        // event with isFinish false tells the other pages to stop.
        speakingCity = cityName
        EventBus.getDefault().post(SpeakEvent(cityName, false))
    }

    override fun onDestroy() {
        super.onDestroy()
        locationManager.removeUpdates(locationListener)
        BaseApplication.handler.removeCallbacks(noFix)
        // Releases the speech engine along with the location listener and timeout.
        speaker?.shutdown()
    }

    /** Speaks with TextToSpeech; when it is done, the speaking page hears SpeakEvent(city, isFinish = true). */
    inner class Speaker : UtteranceProgressListener(), TextToSpeech.OnInitListener {
        /**
         * The engine starts asynchronously; onInit runs once it is ready and sets the language.
         */
        private val tts = TextToSpeech(this@WeatherActivity, this)

        init {
            tts.setOnUtteranceProgressListener(this)
        }

        override fun onInit(status: Int) {
            tts.language = Locale.CHINA
        }

        /**
         * QUEUE_FLUSH cuts off any speech in progress. Every utterance uses the same id.
         */
        fun speak(text: String) = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "weather")

        fun stop() = tts.stop()

        fun shutdown() = tts.shutdown()

        override fun onStart(utteranceId: String?) {}

        override fun onDone(utteranceId: String?) {
            // Uses whichever city stopOther recorded last, so the finish event names the most
            // recently started page.
            EventBus.getDefault().post(SpeakEvent(speakingCity, true))
        }

        @Deprecated("required by UtteranceProgressListener")
        override fun onError(utteranceId: String?) {}
    }
}
