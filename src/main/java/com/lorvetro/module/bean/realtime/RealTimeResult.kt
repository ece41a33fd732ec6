/*
 * Holds one current-conditions reply: pollutant readings as text, temperature, AQI and humidity as
 * numbers, and nested ultraviolet and wind parts. Every field starts as an empty string, zero,
 * null or a fresh nested object.
 */
package com.lorvetro.module.bean.realtime

class RealTimeResult {
    var status = ""
    val result = ResultBean()

    class ResultBean {
        var status = ""
        var o3 = ""
        var co = ""
        var pm10 = ""
        var so2 = ""
        var pm25 = ""
        var no2 = ""
        var temperature = 0.0
        var aqi = 0.0
        var humidity = 0.0
        var skycon: String? = null
        var weather: String? = null
        val ultraviolet = Ultraviolet()
        val wind = Wind()

        class Ultraviolet {
            var desc: String? = null
            var index = 0.0
        }

        class Wind {
            var wind_power: String? = null
            var wind_direction_name: String? = null
        }
    }
}
