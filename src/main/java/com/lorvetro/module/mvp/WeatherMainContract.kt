/*
 * Declares the contract between the weather data source and the weather screen. Mode fetches one
 * place's full weather and reports through a callback. View receives either an error or the pieces
 * to show: future days and hours, real-time conditions with wind and air quality, and sun times.
 * The top-level functions give the preference keys for today's sunrise and sunset.
 */
package com.lorvetro.module.mvp

import com.lorvetro.module.bean.AllWeatherBean
import com.lorvetro.module.bean.AqiInfoBean
import com.lorvetro.module.bean.FutureDayWeather
import com.lorvetro.module.bean.HourForeCast
import com.lorvetro.module.bean.SunInfo
import com.lorvetro.module.bean.WindInfoBean
import com.lorvetro.module.bean.forecast.ForecastBeanResult
import com.lorvetro.module.bean.forecast.ForecastResult
import com.lorvetro.module.bean.realtime.RealTimeResult
import com.lorvetro.module.net.callback.OnResultWeatherObjectCallBack
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

interface WeatherMainContract {
    interface Mode {
        /**
         * county may be null; WeatherModule sends it as an empty county value.
         */
        fun getAllWeather(province: String, city: String, county: String?, callBack: OnResultWeatherObjectCallBack<AllWeatherBean>)
    }

    interface View {
        fun onError(errorMsg: String)
        fun showFutureWeather(bean: ForecastBeanResult, sunInfo: SunInfo, list: MutableList<FutureDayWeather>, hours: MutableList<HourForeCast>)
        fun showRealTime(realTime: RealTimeResult, windInfoBean: WindInfoBean, aqiInfoBean: AqiInfoBean)
        fun showForecast(bean: ForecastResult, sunInfo: SunInfo)
    }
}

/**
 * Uses the device's default time zone, so the text changes at local midnight. Locale.US keeps the
 * digits Western whatever the device language is.
 */
private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

/** SPUtil keys of today's sunrise and sunset (com.elmemex.weather's), and of when they were saved. */
fun sunriseKey() = com.elmemex.weather.presenter.WeatherPresenter.SUNRISE_KEY

fun sunsetKey() = com.elmemex.weather.presenter.WeatherPresenter.SUNSET_KEY

/**
 * The key ends with today's date, so it differs each day and a time saved under it on an earlier
 * day is not found.
 */
fun sunTimeKey() = "sun_time_key" + today()
