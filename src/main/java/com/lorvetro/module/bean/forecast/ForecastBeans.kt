/*
 * Nested classes shaped like a forecast reply. ForecastBeanResult holds the server time, a
 * keypoint summary, hourly temperature and weather lists, and daily temperature, sky-condition and
 * sunrise/sunset lists. ForecastResult holds only the keypoint.
 */
package com.lorvetro.module.bean.forecast

class ForecastBeanResult {
    /** Seconds. */
    var server_time = 0L
    /**
     * Starts as an empty ResultBean, so readers get empty lists rather than null when nothing has
     * filled it.
     */
    val result = ResultBean()

    class ResultBean {
        var forecast_keypoint = ""
        val hourly = HourlyBean()
        val daily = DailyBean()

        class HourlyBean {
            val temperature = ArrayList<TemperatureBean>()
            val weather = ArrayList<String>()

            // A temperature value with the datetime string it belongs to.
            data class TemperatureBean(val value: Double, val datetime: String)
        }

        class DailyBean {
            val temperature = ArrayList<TemperatureBeanX>()
            /**
             * Element type SkyconBeanX is also the weather that FutureDayWeather carries.
             */
            val skycon = ArrayList<SkyconBeanX>()
            val astro = ArrayList<AstroBean>()

            data class TemperatureBeanX(val date: String, val max: Double, val min: Double)
            /**
             * A sky-condition code with its weather text.
             */
            data class SkyconBeanX(val code: String, val weather: String)
            /**
             * Sunrise and sunset times for one date.
             */
            data class AstroBean(val date: String, val sunset: SunsetBean, val sunrise: SunriseBean) {
                data class SunsetBean(val time: String)
                data class SunriseBean(val time: String)
            }
        }
    }
}

/**
 * A lighter shape for replies where only the keypoint summary is read.
 */
class ForecastResult {
    val result = ResultBean()

    class ResultBean {
        var forecast_keypoint = ""
    }
}
