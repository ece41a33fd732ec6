package com.elmemex.weather.presenter

import java.text.SimpleDateFormat

/**
 * 天气处理类
 */
class WeatherPresenter {

    companion object {
        /**
         * The date is read at every access, so the keys roll over at midnight.
         */
        val SUNRISE_KEY get() =
            "sunrise_key" + SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())

        val SUNSET_KEY get() =
            "sunset_key" + SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())

    }


}
