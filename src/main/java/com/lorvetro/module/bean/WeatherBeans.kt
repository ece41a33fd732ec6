/*
 * Holds weather data types. AllWeatherBean mirrors the service's JSON with mutable fields set by
 * deserialisation. The data classes below carry values prepared for display: a forecast day, an
 * hour, sunrise and sunset, wind, and air quality. FutureDayWeather reuses SkyconBeanX from the
 * forecast beans for its weather code and text.
 */
package com.lorvetro.module.bean

import com.lorvetro.module.bean.forecast.ForecastBeanResult.ResultBean.DailyBean.SkyconBeanX

/** The weather service's reply for one place (fields as the service names them). */
class AllWeatherBean {
    var msg: String? = null
    /**
     * Null when the reply has no data, so every read goes through a null check.
     */
    var data: Data? = null

    class Data {
        var air: Air? = null
        var observe: Observe? = null
        var index: Index? = null
        /**
         * Hourly forecast entries, each with the Hour fields.
         */
        var fieldForecast1H: List<Hour>? = null
        /**
         * Daily forecast entries with day temperature bounds and weather.
         */
        var fieldForecast24H: List<Day>? = null
        /**
         * Sunrise and sunset times per day.
         */
        var fieldRise: List<Rise>? = null
    }

    class Air {
        var co: String? = null
        var o3: String? = null
        var pm10: String? = null
        var so2: String? = null
        var no2: String? = null
        var pm2_5: String? = null
        /**
         * The index is a number, while every pollutant above arrives as a string.
         */
        var aqi: Double? = null
    }

    class Observe {
        var degree: String? = null
        var weather_code: String? = null
        var humidity: String? = null
        var wind_power: String? = null
        var wind_direction_name: String? = null
        var weather: String? = null
    }

    class Index {
        var ultraviolet: Ultraviolet? = null
    }

    class Ultraviolet {
        var info: String? = null
    }

    /** update_time is yyyyMMddHHmmss. */
    class Hour {
        /**
         * Kept as strings with non-null defaults, so readers still parse the numbers themselves.
         */
        var degree = "0"
        var update_time = ""
        var weather = ""
    }

    class Day {
        /**
         * Non-null defaults, with the temperature bounds starting at "0" as text.
         */
        var time = ""
        var max_degree = "0"
        var min_degree = "0"
        var day_weather_code = ""
        var day_weather = ""
    }

    class Rise {
        var time = ""
        var sunrise = ""
        var sunset = ""
    }
}

/**
 * min and max are whole degrees, while aqi stays text.
 */
data class FutureDayWeather(val day: String, val date: String, val weather: SkyconBeanX, val aqi: String, val min: Int, val max: Int)

class HourForeCast {
    var hour = ""
    /**
     * Whole degrees, 0 until set.
     */
    var temp = 0
    var weatherCondition = ""
}

data class SunInfo(val sunrise: String, val sunset: String)

/**
 * Humidity is numeric, while direction and speed are text.
 */
data class WindInfoBean(val dir: String, val speed: String, val humidity: Double)

/**
 * aqiProgress and ultraviolet are integers, each paired with a message string for display.
 */
data class AqiInfoBean(
    val aqiProgress: Int, val aqiMsg: String, val pm25: String, val pm10: String, val so2: String,
    val no2: String, val co: String, val ultraviolet: Int, val ultravioletMsg: String
)
