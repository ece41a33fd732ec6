/*
 * Shows the weather for one city passed in at creation. initView reads that city from the
 * arguments and wires a pull-to-refresh that asks WeatherPresenter for all weather data. The
 * presenter answers through showRealTime, showFutureWeather and showForecast, which fill the views
 * and write into headerBean. speakWeather reads headerBean to build a spoken summary, and
 * getAddressBean hands headerBean out together with the city. A speaker button toggles speech and
 * an animation, and SpeakEvent messages stop the animation when another city speaks or this city's
 * speech ends.
 */
package com.lorvetro.module.ui.fragment

import android.annotation.SuppressLint
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.elmemex.ad.manager.AdController
import com.elmemex.base.BaseApplication
import com.elmemex.base.bean.locate.AddressBean
import com.elmemex.base.bean.locate.City
import com.elmemex.base.bean.locate.HeaderBean
import com.elmemex.base.util.BarUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.lg
import com.lorvetro.module.R
import com.lorvetro.module.adapter.ThreeDayAdapter
import com.lorvetro.module.bean.AqiInfoBean
import com.lorvetro.module.bean.FutureDayWeather
import com.lorvetro.module.bean.HourForeCast
import com.lorvetro.module.bean.SunInfo
import com.lorvetro.module.bean.WindInfoBean
import com.lorvetro.module.bean.event.SpeakEvent
import com.lorvetro.module.bean.forecast.ForecastBeanResult
import com.lorvetro.module.bean.forecast.ForecastResult
import com.lorvetro.module.bean.realtime.RealTimeResult
import com.lorvetro.module.mvp.WeatherMainContract
import com.lorvetro.module.mvp.WeatherPresenter
import com.lorvetro.module.other.WeatherMvpFragment
import com.lorvetro.module.ui.activity.WeatherActivity
import kotlinx.android.synthetic.main.fragment_weather.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The hard casts of mContext to WeatherActivity in the refresh listener and in stopSpeakWeather
 * assume this fragment is hosted by that activity.
 */
class WeatherFragment : WeatherMvpFragment<WeatherPresenter>(), WeatherMainContract.View {
    /**
     * Created at the end of initView and released in onDestroy, so it is null before initView
     * runs.
     */
    private var adController: AdController? = null

    /**
     * Set from the arguments in initView and replaced by updateLocateWeather; several methods use
     * !! on it, so they must not run before initView.
     */
    private var currentCity: City? = null
    /**
     * Filled piece by piece by the presenter callbacks; speaking before both callbacks have run
     * reads fields they have not yet set.
     */
    private var headerBean = HeaderBean()
    /**
     * Created lazily by getAddressBean and reused on later calls.
     */
    private var mAddressBean: AddressBean? = null

    /**
     * Reset to false by the second tap, by the 15-second timer, or by stopAnim.
     */
    private var isPlaying: Boolean = false
    //加载语音动画
    private var anim: AnimationDrawable? = null

    companion object {
        @JvmStatic
        fun newInstance(city: City): WeatherFragment {
            val fragment = WeatherFragment()
            val bundle = Bundle()
            bundle.putSerializable("city", city)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun createPresenter() = WeatherPresenter()

    override fun getLayoutId(): Int = R.layout.fragment_weather

    @SuppressLint("CheckResult")
    override fun initView() {
        lg("WeatherFragment initView")
        // Throws if the fragment was built without newInstance, because arguments is null then.
        currentCity = arguments!!.get("city") as City

        // The status bar is made transparent and the title bar is pushed down by its height so the
        // title does not sit under it.
        BarUtils.setStatusBarAlpha(mContext, 0)
        BarUtils.addMarginTopEqualStatusBarHeight(title_bar)
        invisible(iv_back, tv_title)
        visible(tv_center_title)

        tv_center_title.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_light_gray))
        tv_center_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
        title_bar.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.theme))
        title_bar.alpha = 0F

        scroll_view.setOnScrollChanged { _: Int, _: Int, _: Int, _: Int -> setStatusBarDynamic() }
        // For example, a city whose affiliation is "定位失败" restarts location; a city with province
        // and city fetches weather; anything else closes the refresh after a 100 ms delay so the
        // spinner does not hang.
        refresh_layout.setOnRefreshListener {
            if (currentCity != null) {
                if (currentCity!!.affiliation == "定位失败") (mContext as WeatherActivity).startLocation()
                else if (currentCity?.city != null && currentCity?.province != null) {
                    presenter.getAllWeather(currentCity!!.province, currentCity!!.city, currentCity!!.district)
                } else {
                    refresh_layout.finishRefresh(100)
                }
            } else {
                refresh_layout.finishRefresh(100)
            }
        }
        address.text = currentCity?.name
        // This triggers the listener above, so the first load takes the same path as a manual
        // pull.
        refresh_layout.autoRefresh()

        speaker_normal.setBackgroundResource(R.drawable.play)
        // R.drawable.play must be an AnimationDrawable or this cast throws.
        anim = speaker_normal.background as AnimationDrawable
        speaker_normal.setOnClickListener {
            // The first tap starts the animation and speech and schedules a reset after 15000 ms;
            // that reset clears only the flag and animation, not the speaker.
            isPlaying = if (!isPlaying) {
                anim?.start()
                speakWeather()
                speaker_normal.postDelayed({
                    isPlaying = false
                    anim?.stop()
                }, 15000)
                true
            } else {
                anim?.stop()
                stopSpeakWeather()
                false
            }
        }
        // activity!! requires the fragment to be attached; the ad is placed in ll_native_ad.
        adController =
            AdController.Builder(activity!!, "weather").setContainer(ll_native_ad).create()
        adController!!.show()
    }

    /**
     * 播报当前天气
     */
    private fun speakWeather() {
        // For example, a currTemp of 25 adds "温度为25摄氏度，" to the text.
        val speakInfo = StringBuilder()
        speakInfo.append("为你播报最新天气，${headerBean.address}")
        speakInfo.append("当前天气为${headerBean.weather?.weather}，")
        speakInfo.append("温度为${headerBean.currTemp}摄氏度，")
        speakInfo.append("空气质量指数为${headerBean.aqi}，${headerBean.aqiStr}")

        lg(speakInfo.toString())
        (mContext as? WeatherActivity)?.speaker?.stop()
        (mContext as? WeatherActivity)?.stopOther(currentCity!!.name)
        (mContext as? WeatherActivity)?.speaker?.speak(
            speakInfo.toString()
        )
    }

    private fun stopSpeakWeather() {
        (mContext as WeatherActivity).speaker?.stop()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun stopAnim(event: SpeakEvent) {
        lg("stopAnim == $event")
        if (event.cityName != currentCity!!.name) {
            lg("stopAnim == ${currentCity!!.name}")
            isPlaying = false
            anim?.stop()
        }
        if (event.isFinish && event.cityName == currentCity!!.name) {
            lg("stopAnim == isFinish")
            isPlaying = false
            anim?.stop()
        }
    }

    @SuppressLint("CheckResult")
    override fun showFutureWeather(
        bean: ForecastBeanResult,
        sunInfo: SunInfo,
        list: MutableList<FutureDayWeather>,
        hours: MutableList<HourForeCast>
    ) {
        // Running on the UI thread makes the view updates happen on the main thread, whichever
        // thread the presenter calls from.
        requireActivity().runOnUiThread {
            lg( "showFutureWeather list==$list")
            // A new layout manager and adapter are built on every call.
            threeDayRecycler.layoutManager = LinearLayoutManager(context)
            val adapter = ThreeDayAdapter(requireContext(), list)
            threeDayRecycler.adapter = adapter

            hourForecast.setHourForeCasts(hours)

            refresh_layout.finishRefresh(100)
            tips_rain.text = bean.result.forecast_keypoint
            // 设置日出日落时间
            view_sun.setSunRiseDownTime(sunInfo.sunrise, sunInfo.sunset)
            // Sun times and the current time are saved only when this page's city equals the
            // located city.
            if (BaseApplication.locateCity.city == currentCity?.city) {
                SPUtil.getInstance().putString(WeatherPresenter.SUNRISE_KEY, sunInfo.sunrise)
                    .putString(WeatherPresenter.SUNSET_KEY, sunInfo.sunset)
                    .putLong(WeatherPresenter.SUN_TIME_KEY, System.currentTimeMillis())
            }
            headerBean.setHourForecast(bean.result.forecast_keypoint)
            headerBean.address = currentCity?.name
            // The list must hold at least one day, or list[0] throws.
            headerBean.weather = list[0].weather
        }
    }

    @SuppressLint("StringFormatMatches")
    override fun showRealTime(
        realTime: RealTimeResult,
        windInfoBean: WindInfoBean,
        aqiInfoBean: AqiInfoBean
    ) {
        requireActivity().runOnUiThread {
            // The temperature is truncated: 25.8 becomes 25, both in headerBean and on screen.
            headerBean.currTemp = realTime.result.temperature.toInt()
            curr_temp.text = realTime.result.temperature.toInt().toString()
            curr_weather.text = realTime.result.weather
            skyView.setWeather(realTime.result.weather)
            lg("showRealTime temperature==" + realTime.result.temperature.toInt() + " realTime==" + realTime + ", windInfoBean==" + windInfoBean)
            headerBean.aqi = aqiInfoBean.aqiProgress
            headerBean.aqiStr = aqiInfoBean.aqiMsg
            view_aqi.setProgressAndLabel(aqiInfoBean.aqiProgress, aqiInfoBean.aqiMsg)
            tv_pm25.text = "${aqiInfoBean.pm25} μg/m³"
            tv_pm10.text = "${aqiInfoBean.pm10} μg/m³"
            tv_so2.text = "${aqiInfoBean.so2} μg/m³"
            tv_no2.text = "${aqiInfoBean.no2} μg/m³"
            tv_c0.text = "${aqiInfoBean.co} μg/m³"
            tv_ultraviolet.text = aqiInfoBean.ultravioletMsg
            tv_windDire.text = windInfoBean.dir
            // A speed of 3 renders as "3 级".
            tv_windSpeed.text = "%s 级".format(windInfoBean.speed)
            pb_humidity.progress = windInfoBean.humidity.toInt()
            tv_humidity.text = windInfoBean.humidity.toInt().toString()

            //风车转速
            windViewBig.setWindSpeedDegree(3f)
            windViewSmall.setWindSpeedDegree(3f)
            windViewBig.startAnim()
            windViewSmall.startAnim()
        }
    }

    /**
     * Unlike showFutureWeather, this runs on the calling thread and updates only the rain tip, the
     * header forecast and the sun view.
     */
    override fun showForecast(bean: ForecastResult, sunInfo: SunInfo) {
        lg( "showForecast bean==$bean")
        refresh_layout.finishRefresh(100)

        tips_rain.text = bean.result.forecast_keypoint
        headerBean.setHourForecast(bean.result.forecast_keypoint)

        // 设置日出日落时间
        view_sun.setSunRiseDownTime(sunInfo.sunrise, sunInfo.sunset)
    }

    fun updateLocateWeather(city: City) {
        // Ignored while the fragment is not added, since the views below would not exist.
        if (!isAdded) {
            return
        }
        this.currentCity = city
        // A city named "定位失败" shows a prompt about location permission or network and ends the
        // refresh without fetching.
        if (city.name == "定位失败") {
            address.text = "请开启定位权限或网络连接"
            refresh_layout.finishRefresh(100)
        } else {
            address.text = city.affiliation
            presenter.getAllWeather(currentCity!!.province, currentCity!!.city, currentCity!!.district)
        }
    }

    /**
     * Returns the same AddressBean on every call, refreshed with the current city and headerBean.
     */
    fun getAddressBean(): AddressBean {
        if (mAddressBean == null) {
            mAddressBean = AddressBean()
        }
        mAddressBean!!.setCity(currentCity)
        mAddressBean!!.setHeader(headerBean)
        return mAddressBean!!
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onError(errorMsg: String) {
        lg( "onError errorMsg==$errorMsg")
        // refresh_layout is checked for null because this error callback can run when no view
        // exists.
        if (refresh_layout != null) refresh_layout.finishRefresh(100)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Refetches each time the page becomes visible, but only with a presenter and a city that
        // has both a province and a city; the district may be null.
        if (isVisibleToUser && (presenter != null) && (currentCity != null) && currentCity!!.province != null && currentCity!!.city != null) {
            presenter.getAllWeather(currentCity!!.province, currentCity!!.city, currentCity!!.district)
        }
        setStatusBarDynamic()
    }

    private fun setStatusBarDynamic() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The ad controller is released only if initView created it.
        if (adController != null) {
            adController!!.destroy()
        }
    }
}
