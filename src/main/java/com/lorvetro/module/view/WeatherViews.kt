/*
 * Small custom views for the weather screen. A scroll view passes each scroll change to a single
 * listener. Text views format the hourly rows, sunrise and sunset, the current weather and the air
 * quality. A drawn three-blade windmill spins by animating the view's own rotation, faster for a
 * higher speed.
 */
package com.lorvetro.module.view

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ScrollView
import androidx.appcompat.widget.AppCompatTextView
import com.lorvetro.module.bean.HourForeCast
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** A scroll view that reports its scrolls. */
class WeatherScrollView(context: Context, attrs: AttributeSet?) : ScrollView(context, attrs) {
    /**
     * Only one listener is kept; setting another replaces it.
     */
    private var listener: ((Int, Int, Int, Int) -> Unit)? = null

    fun setOnScrollChanged(listener: (Int, Int, Int, Int) -> Unit) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.invoke(l, t, oldl, oldt)
    }
}

/** The hours ahead: time, temperature and weather of each. */
class HourForecastView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun setHourForeCasts(hours: MutableList<HourForeCast>) {
        // One line per hour, with the hour, temperature and weather separated by two spaces, for
        // example "14:00  25°  晴".
        text = hours.joinToString("\n") { "${it.hour}  ${it.temp}°  ${it.weatherCondition}" }
    }
}

class SunView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun setSunRiseDownTime(sunrise: String, sunset: String) {
        // The labels read sunrise and sunset, each followed by the given time text.
        text = "日出 $sunrise    日落 $sunset"
    }
}

/** The sky: the current weather's words. */
class SkyView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun setWeather(weather: String?) {
        text = weather ?: ""
    }
}

class AqiView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    fun setProgressAndLabel(aqi: Int, label: String) {
        // Shows the value and its label as a single line of text.
        text = "空气质量 $aqi $label"
    }
}

/** A windmill of three blades that turns faster in a stronger wind. */
class WindmillView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 6f
    }
    private var degreePerSecond = 90f
    private var animator: ObjectAnimator? = null

    fun setWindSpeedDegree(speed: Float) {
        // Speed 1 gives 90 degrees per second, one turn in 4 s; speed 2 gives 180, one turn in 2
        // s. The change takes effect only at the next startAnim.
        degreePerSecond = 90f * speed
    }

    fun startAnim() {
        // The running animator is cancelled first, so repeated calls do not stack animations.
        animator?.cancel()
        animator = ObjectAnimator.ofFloat(this, "rotation", 0f, 360f).apply {
            // One full turn lasts 360 / degreePerSecond seconds, converted to milliseconds; for
            // example, 90 gives 4000 ms.
            duration = (360f / degreePerSecond * 1000).toLong()
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        val c = width / 2f
        val r = min(width, height) / 2f
        for (i in 0 until 3) {
            // The blades sit at 90, 210 and 330 degrees, so one points straight up. y is
            // subtracted because screen y grows downward.
            val rad = Math.toRadians(90.0 + i * 120)
            // Each blade runs from the centre out to half the smaller side, so it fits inside a
            // non-square view.
            canvas.drawLine(c, height / 2f, c + r * cos(rad).toFloat(), height / 2f - r * sin(rad).toFloat(), paint)
        }
    }
}
