/*
 * Shows a heading in degrees and its direction word, computed from accelerometer and magnetometer
 * readings, plus latitude and longitude from GPS. Listeners are registered in onResume and removed
 * in onPause. The last reading of each sensor is kept, so a rotation matrix can be built whenever
 * either one changes.
 */
package com.elmemex.ui

import android.annotation.SuppressLint
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.LocationListener
import android.location.LocationManager
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_compass.*
import java.util.Locale

/** Compass: heading from the accelerometer and the magnetic field; latitude and longitude from GPS. */
class CompassActivity : BaseActivity(), SensorEventListener {
    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    private val locationManager by lazy { getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    private val locationListener = LocationListener {
        tv_location.text = String.format(Locale.US, "纬度：%.6f  经度：%.6f", it.latitude, it.longitude)
    }
    /**
     * Both stay null until their sensor has reported once, and until then no heading is shown.
     */
    private var gravity: FloatArray? = null
    private var geomagnetic: FloatArray? = null

    companion object {
        /**
         * Runs clockwise from north in 45° steps. direction adds 22.5 so each word covers ±22.5°
         * around its centre: 30° gives index 1, 东北, and 350° gives 8 % 8 = 0, 北.
         */
        private val DIRECTIONS = arrayOf("北", "东北", "东", "东南", "南", "西南", "西", "西北")

        /** The direction word of a heading: eight sectors of 45°, 北 centred on 0°. */
        fun direction(degree: Float) = DIRECTIONS[((degree + 22.5f) / 45).toInt() % 8]
    }

    override fun getLayoutId(): Int = R.layout.activity_compass

    override fun initView() {
        setTitleText("指南针")
    }

    // started only after the home screen was granted the location permission
    @SuppressLint("MissingPermission")
    override fun onResume() {
        super.onResume()
        for (type in intArrayOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD)) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(type), SensorManager.SENSOR_DELAY_UI)
        }
        // Asks for GPS fixes at most every 1000 ms with no minimum distance; the text changes only
        // when a fix arrives.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, locationListener)
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
        locationManager.removeUpdates(locationListener)
    }

    override fun onSensorChanged(event: SensorEvent) {
        // Copies are kept because the system may reuse the event's values array.
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) gravity = event.values.clone() else geomagnetic = event.values.clone()
        val rotation = FloatArray(9)
        // The elvis returns skip the event until both readings exist. getRotationMatrix returns
        // false when it cannot compute a matrix, as in free fall.
        if (!SensorManager.getRotationMatrix(rotation, null, gravity ?: return, geomagnetic ?: return)) return
        val orientation = SensorManager.getOrientation(rotation, FloatArray(3))
        // Azimuth comes in radians from −π to π. Adding 360 and taking the remainder maps it to
        // 0..360, so −90° becomes 270°.
        val degree = ((Math.toDegrees(orientation[0].toDouble()) + 360) % 360).toFloat()
        tv_degree.text = String.format(Locale.US, "%.0f°", degree)
        tv_direction.text = direction(degree)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
