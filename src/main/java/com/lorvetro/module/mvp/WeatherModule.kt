/*
 * Builds a query from the place names, requests the weather path of the configured base URL, and
 * parses the JSON reply into AllWeatherBean. It posts the outcome to the main-thread handler.
 * Success is judged only by msg being "OK", so a reply that fails to parse arrives as a false flag
 * with a null bean, not as a failure. In both paths onCompleted runs right after onSuccess or
 * onFailure, inside the same posted block.
 */
package com.lorvetro.module.mvp

import com.elmemex.base.BaseApplication
import com.elmemex.base.BaseConstant
import com.elmemex.base.net.BaseOkhttp
import com.elmemex.base.util.GsonUtils
import com.lorvetro.module.bean.AllWeatherBean
import com.lorvetro.module.net.callback.OnResultWeatherObjectCallBack
import java.net.URLEncoder

/** Asks the weather service ({baseUrl}weather) for a place; answers on the main thread. */
class WeatherModule : WeatherMainContract.Mode {
    override fun getAllWeather(province: String, city: String, county: String?, callBack: OnResultWeatherObjectCallBack<AllWeatherBean>) {
        // Each value is URL-encoded as UTF-8, so Chinese names and characters such as & or spaces
        // survive. A null county becomes an empty pair; for example, A, B and null give
        // province=A&city=B&county=.
        val query = listOf("province" to province, "city" to city, "county" to (county ?: ""))
            .joinToString("&") { (key, value) -> key + "=" + URLEncoder.encode(value, "UTF-8") }
        BaseOkhttp.getInstance().getJson(BaseConstant.baseUrl + "weather", query, object : BaseOkhttp.RequestCallback {
            override fun onSuccess(response: String) {
                val bean = try {
                    GsonUtils.parseObject(response, AllWeatherBean::class.java)
                } catch (e: Exception) {
                    null
                }
                BaseApplication.handler.post {
                    // Code 200 is passed even when parsing failed, so callers must check the flag
                    // and the possibly null bean.
                    callBack.onSuccess(bean?.msg == "OK", 200, bean?.msg, null, bean)
                    callBack.onCompleted()
                }
            }

            override fun onFailure(msg: String?, e: Exception?) {
                BaseApplication.handler.post {
                    // The transport's message is dropped; only the exception, which may be null,
                    // reaches the caller.
                    callBack.onFailure(null, e)
                    callBack.onCompleted()
                }
            }
        })
    }
}
