/*
 * Acts as a spirit level: the accelerometer is registered in onResume and unregistered in onPause,
 * so readings arrive only while the screen is in front. Each reading becomes two tilt angles,
 * shown as text and as the bubble's offset inside level_frame.
 */
package com.elmemex.ui

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_horizontal.*
import java.util.Locale
import kotlin.math.atan2
import kotlin.math.hypot

/** Level: the tilt about both axes from the accelerometer, and a bubble that floats to the high side. */
class HorizontalActivity : BaseActivity(), SensorEventListener {
    /**
     * Lazy, so the system service is fetched only once the activity can supply it, on first
     * registration.
     */
    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }

    override fun getLayoutId(): Int = R.layout.activity_horizontal

    override fun initView() {
        setTitleText("水平仪")
    }

    override fun onResume() {
        super.onResume()
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        // Each axis's tilt is atan2 of its own component against the size of the other two, in
        // −90..90. Lying flat (0, 0, 9.8) gives 0 and 0; x = 9.8 with y = z = 0 gives X = 90.
        val angleX = Math.toDegrees(atan2(x, hypot(y, z)).toDouble()).toFloat()
        val angleY = Math.toDegrees(atan2(y, hypot(x, z)).toDouble()).toFloat()
        tv_angle_x.text = String.format(Locale.US, "X：%.1f°", angleX)
        tv_angle_y.text = String.format(Locale.US, "Y：%.1f°", angleY)
        // This is how far the bubble can move from the frame centre, and ±90° maps onto it. A 300
        // px frame with a 60 px bubble gives 120, so 45° moves the bubble 60 px. Y is negated
        // because screen y grows downward.
        val range = (level_frame.width - bubble.width) / 2f
        bubble.translationX = angleX / 90 * range
        bubble.translationY = -angleY / 90 * range
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
