package com.elmemex.weather.presenter

import java.text.SimpleDateFormat

/**
 * 天气处理类
 */
class WeatherPresenter {

    companion object {
        /**
         * The date is read once, at first access, and does not roll over at midnight.
         */
        val SUNRISE_KEY by lazy {
            "sunrise_key" + SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
        }

        val SUNSET_KEY by lazy {
            "sunset_key" + SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
        }

    }


}
