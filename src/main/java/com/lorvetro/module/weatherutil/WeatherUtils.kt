package com.lorvetro.module.weatherutil

import com.lorvetro.module.bean.forecast.ForecastBeanResult.ResultBean.DailyBean.SkyconBeanX
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object DateUtils {
    /** The calendar at a time given in seconds. */
    fun getCalendar(seconds: String): Calendar = Calendar.getInstance().apply { timeInMillis = seconds.toLong() * 1000 }
}

object TimeUtils {
    /** "HH:mm" of a date-time text in the given pattern. */
    fun getHoursByString(datetime: String, pattern: String): String =
        SimpleDateFormat("HH:mm", Locale.US).format(SimpleDateFormat(pattern, Locale.US).parse(datetime)!!)
}

object WeatherUtils {
    private val WEEK = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")
    private val AQI = listOf(50 to "优", 100 to "良", 150 to "轻度污染", 200 to "中度污染", 300 to "重度污染")

    /** The name of a Calendar.DAY_OF_WEEK. */
    fun getWeek(dayOfWeek: Int) = WEEK[dayOfWeek - 1]

    /** A day's weather, "未知" when the service gave no words. */
    fun getWeatherStatus(skycon: SkyconBeanX) = if (skycon.weather.isEmpty()) skycon.copy(weather = "未知") else skycon

    /** The air quality level of an AQI. */
    fun getAqi(aqi: Int) = AQI.firstOrNull { aqi <= it.first }?.second ?: "严重污染"
}
