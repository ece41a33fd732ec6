/*
 * Builds Caiyun weather API URLs for realtime, daily, hourly and forecast data and passes each,
 * with a lang query string, to getJson on one shared BaseOkhttp instance. The result reaches the
 * caller through the given RequestCallback. The four methods differ only in the endpoint path.
 */
package com.elmemex.utils

import com.elmemex.base.net.BaseOkhttp

/**
 * okhttp请求天气接口
 */
object WeatherOkHttp {

    /**
     * Shared by all four requests and obtained once, when this object is first accessed.
     */
    private val baseOkhttp = BaseOkhttp.getInstance()

    fun getRealTimeWeather(latitude: String, longitude: String, callBack: BaseOkhttp.RequestCallback, lang: String = "zh_CN") {
        // The path puts longitude before latitude, the reverse of the parameter order; for
        // example, latitude "39.9" and longitude "116.4" give ".../116.4,39.9/realtime.json".
        val url = String.format("https://api.caiyunapp.com/v2/YOUR_CAIYUN_API_TOKEN/%s,%s/realtime.json", longitude, latitude)
        baseOkhttp.getJson(url, "lang=${lang}", callBack)
    }

    fun getPredictionDailyWeather(latitude: String, longitude: String, callBack: BaseOkhttp.RequestCallback, lang: String = "zh_CN") {
        val url = String.format("https://api.caiyunapp.com/v2/YOUR_CAIYUN_API_TOKEN/%s,%s/daily.json", longitude, latitude)
        baseOkhttp.getJson(url, "lang=${lang}", callBack)
    }

    fun getPredictionHourlyWeather(latitude: String, longitude: String, callBack: BaseOkhttp.RequestCallback, lang: String = "zh_CN") {
        val url = String.format("https://api.caiyunapp.com/v2/YOUR_CAIYUN_API_TOKEN/%s,%s/hourly.json", longitude, latitude)
        baseOkhttp.getJson(url, "lang=${lang}", callBack)
    }

    fun getPredictionWeather(latitude: String, longitude: String, callBack: BaseOkhttp.RequestCallback, lang: String = "zh_CN") {
        val url = String.format("https://api.caiyunapp.com/v2/YOUR_CAIYUN_API_TOKEN/%s,%s/forecast.json", longitude, latitude)
        baseOkhttp.getJson(url, "lang=${lang}", callBack)
    }

}
