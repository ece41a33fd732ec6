/*
 * Requests one combined weather payload for a province, city and optional county, and falls back
 * to a coarser place when the payload lacks air data. On success it converts the payload into a
 * RealTimeResult and a ForecastBeanResult, then turns those into view beans and hands them to the
 * view. getAllWeather drives the flow, the get methods only build results, and the send methods
 * are the only ones that call the view. The module and view come from WeatherBasePresenter, and
 * createModule supplies the module as a WeatherModule.
 */
package com.lorvetro.module.mvp

import com.elmemex.base.util.LogUtils
import com.lorvetro.module.bean.AllWeatherBean
import com.lorvetro.module.bean.AqiInfoBean
import com.lorvetro.module.bean.FutureDayWeather
import com.lorvetro.module.bean.HourForeCast
import com.lorvetro.module.bean.SunInfo
import com.lorvetro.module.bean.WindInfoBean
import com.lorvetro.module.bean.forecast.ForecastBeanResult
import com.lorvetro.module.bean.realtime.RealTimeResult
import com.lorvetro.module.net.callback.OnResultWeatherObjectCallBack
import com.lorvetro.module.other.WeatherBasePresenter
import com.lorvetro.module.weatherutil.DateUtils
import com.lorvetro.module.weatherutil.TimeUtils
import com.lorvetro.module.weatherutil.WeatherUtils
import java.util.Calendar

class WeatherPresenter : WeatherBasePresenter<WeatherMainContract.Mode, WeatherMainContract.View>() {
    override fun createModule(): WeatherMainContract.Mode {
        return WeatherModule()
    }

    /**
     * Each retry calls this method again from inside the callback, so it sends a new request
     * through module. Only the final response reaches the view. onCompleted does nothing.
     */
    fun getAllWeather(province: String, city: String, county: String?) {
        module.getAllWeather(province, city, county, object : OnResultWeatherObjectCallBack<AllWeatherBean>() {
            override fun onSuccess(success: Boolean, code: Int, msg: String?, tag: Any?, response: AllWeatherBean?) {
                LogUtils.e("getRealTime onSuccess response==$response")
                // A response that reports failure, or has no body, gives the same generic error as
                // a thrown failure, but without the exception message.
                if (success && response != null) {
                    // No air data: retry with a coarser location (drop the county, then shorten the city name)
                    if (response.data?.air?.co == null || response.data?.air?.co == "?") {
                        // The county is dropped first. The city is shortened only on a later pass,
                        // once county is already null.
                        if (county != null) {
                            getAllWeather(province, city, null)
                            return
                        }
                        // A city name of 4 characters retries as 3, then as 2, and then stops. A
                        // response still lacking air data at that point is shown with the "?"
                        // placeholders.
                        if (city.length > 2) {
                            val shorterCity = city.substring(0, city.lastIndex)
                            getAllWeather(province, shorterCity, null)
                            return
                        }
                    }
                    // Both results are built from the same response before either one is sent. The
                    // real-time view is therefore updated before the forecast view.
                    val realTimeResult = getRealTimeResult(response)
                    val forecastBeanResult = getForecastBeanResult(response)
                    sendRealTime(realTimeResult)
                    sendForecast(forecastBeanResult)
                } else {
                    view.onError("请求失败")
                }
            }

            override fun onFailure(tag: Any?, e: Exception?) {
                view.onError("请求失败 e==${e?.message}")
            }

            override fun onCompleted() {

            }
        })
    }

    /**
     * Missing air strings default to "?" and missing numbers to 0.0. For ultraviolet only the
     * description is taken from the payload; the index is always 0.0.
     */
    internal fun getRealTimeResult(dataBean: AllWeatherBean): RealTimeResult {
        val result = RealTimeResult()
        result.status = "ok"
        result.result.status = "ok"
        result.result.o3 = dataBean.data?.air?.o3 ?: "?"
        result.result.co = dataBean.data?.air?.co ?: "?"
        result.result.temperature = dataBean.data?.observe?.degree?.toDouble() ?: 0.0
        result.result.pm10 = dataBean.data?.air?.pm10 ?: "?"
        result.result.skycon = dataBean.data?.observe?.weather_code
        result.result.aqi = dataBean.data?.air?.aqi ?: 0.0
        result.result.humidity = dataBean.data?.observe?.humidity?.toDouble() ?: 0.0
        result.result.so2 = dataBean.data?.air?.so2 ?: "?"
        result.result.ultraviolet.desc = dataBean.data?.index?.ultraviolet?.info
        result.result.ultraviolet.index = 0.0
        result.result.pm25 = dataBean.data?.air?.pm2_5 ?: "?"
        result.result.no2 = dataBean.data?.air?.no2 ?: "?"
        result.result.wind.wind_power = dataBean.data?.observe?.wind_power
        result.result.wind.wind_direction_name = dataBean.data?.observe?.wind_direction_name
        result.result.weather = dataBean.data?.observe?.weather
        return result
    }

    /**
     * server_time is in whole seconds, so 5_500 ms becomes 5. If either the hourly or the daily
     * list is null or empty, the result is null and sendForecast does nothing.
     */
    internal fun getForecastBeanResult(dataBean: AllWeatherBean): ForecastBeanResult? {
        val result = ForecastBeanResult()
        result.server_time = System.currentTimeMillis() / 1000
        if (dataBean.data?.fieldForecast1H.isNullOrEmpty()) {
            return null
        }
        // Index 0 is skipped here and in the daily loop. With 5 hourly entries, 4 are added.
        for (i in 0 until  dataBean.data?.fieldForecast1H!!.size){
            if (i == 0) {
                continue
            }
            val hour = dataBean.data?.fieldForecast1H!![i]
            // update_time is stored as the entry's datetime. sendForecast later parses it with the
            // pattern yyyyMMddHHmmss.
            result.result.hourly.temperature.add(ForecastBeanResult.ResultBean.HourlyBean.TemperatureBean(hour.degree.toDouble(), hour.update_time))
            result.result.hourly.weather.add(hour.weather)
        }
        if (dataBean.data?.fieldForecast24H.isNullOrEmpty()) {
            return null
        }
        for (i in 0 until  dataBean.data?.fieldForecast24H!!.size){
            if (i == 0) {
                continue
            }
            val day = dataBean.data?.fieldForecast24H!![i]
            // The temperature and skycon lists grow together, so their indices stay aligned. With
            // 30 daily entries, indices 1 to 24 are kept.
            if (result.result.daily.temperature.size < 24) {
                result.result.daily.temperature.add(ForecastBeanResult.ResultBean.DailyBean.TemperatureBeanX(day.time, day.max_degree.toDouble(), day.min_degree.toDouble()))
                result.result.daily.skycon.add(ForecastBeanResult.ResultBean.DailyBean.SkyconBeanX(day.day_weather_code, day.day_weather))
            }
        }
        // Unlike the two loops above, this one keeps every fieldRise entry, including the first,
        // and has no cap. A null list adds nothing.
        for (rise in dataBean.data?.fieldRise.orEmpty()){
            result.result.daily.astro.add(ForecastBeanResult.ResultBean.DailyBean.AstroBean(rise.time, ForecastBeanResult.ResultBean.DailyBean.AstroBean.SunsetBean(rise.sunset), ForecastBeanResult.ResultBean.DailyBean.AstroBean.SunriseBean(rise.sunrise)))
        }
        return result
    }

    internal fun sendForecast(response: ForecastBeanResult?) {
        if (response == null) {
            return
        }
        val futureDayWeatherList = ArrayList<FutureDayWeather>()
        val cal = DateUtils.getCalendar(response.server_time.toString())
        // The calendar starts at server_time and moves forward once per entry, so entry i (i ≥ 2)
        // is labelled with the weekday of server date + i, the day its date is.
        for (i in 0 until response.result.daily.temperature.size) {
            // The first two entries always get fixed labels. Every later entry is labelled from
            // the calendar.
            val day =
                when (i) {
                    0 -> {
                        "今天"
                    }

                    1 -> {
                        "明天"
                    }

                    else -> {
                        WeatherUtils.getWeek(cal.get(Calendar.DAY_OF_WEEK))
                    }
                }
            val date = response.result.daily.temperature[i].date
            val weatherStatus = WeatherUtils.getWeatherStatus(response.result.daily.skycon[i])
            // Every day gets the rating for AQI 0, because the daily forecast here carries no AQI
            // value.
            val aqi = WeatherUtils.getAqi(0)
            val min = response.result.daily.temperature[i].min
            val max = response.result.daily.temperature[i].max
            // The calendar moves forward only after the entry's label has been read.
            cal.add(Calendar.DATE, 1)
            LogUtils.e("天气预报请求接口 day==$day  weather==$weatherStatus")
            futureDayWeatherList.add(FutureDayWeather(day, date, weatherStatus, aqi, min.toInt(), max.toInt()))
        }

        val hourForeCastList = ArrayList<HourForeCast>()
        // hourly.weather is filled in the same loop as hourly.temperature, so weather[i] matches
        // temperature[i].
        for (i in 0 until response.result.hourly.temperature.size) {
            val hour = HourForeCast()
            val datetime = response.result.hourly.temperature[i].datetime
            hour.hour = TimeUtils.getHoursByString(datetime, "yyyyMMddHHmmss")
            // toInt truncates toward zero, so 23.7 becomes 23 and -1.5 becomes -1. The daily min
            // and max above behave the same way.
            hour.temp = response.result.hourly.temperature[i].value.toInt()
            hour.weatherCondition = response.result.hourly.weather[i]
            hourForeCastList.add(hour)
        }
        // Sunrise and sunset come only from the first astro entry; with no fieldRise entry both
        // are empty.
        val sunriseTime = response.result.daily.astro.firstOrNull()?.sunrise?.time ?: ""
        val sunsetTime = response.result.daily.astro.firstOrNull()?.sunset?.time ?: ""
        view.showFutureWeather(response, SunInfo(sunriseTime, sunsetTime), futureDayWeatherList, hourForeCastList)
    }

    /**
     * Null wind fields become empty strings. The humidity passes through as the 0.0 default when
     * it was missing.
     */
    internal fun sendRealTime(response: RealTimeResult) {
        view.showRealTime(
                response,
                WindInfoBean(response.result.wind.wind_direction_name ?: "", response.result.wind.wind_power ?: "", response.result.humidity),
                AqiInfoBean(
                        response.result.aqi.toInt(),
                        WeatherUtils.getAqi(response.result.aqi.toInt()), response.result.pm25, response.result.pm10, response.result.so2,
                        response.result.no2, response.result.co,
                        response.result.ultraviolet.index.toInt(),
                        response.result.ultraviolet.desc ?: ""))
    }

    companion object {
        /**
         * Each key is computed on every access, so it follows the date.
         */
        val SUNRISE_KEY get() = sunriseKey()
        val SUNSET_KEY get() = sunsetKey()
        val SUN_TIME_KEY get() = sunTimeKey()
    }
}
