/*
 * Robolectric tests of the camera-based tools. They cover a protractor that shows the angle
 * between its arms, and a rangefinder and a marking tool that turn the saved body height and the
 * phone's tilt into distance and height. They also check a mirror that opens the front camera and
 * closes when none exists. Cameras are faked through ShadowCamera. Tilt is faked by sending
 * accelerometer events to the listeners the activities register.
 */
package com.elmemex.ui

import android.app.Activity
import android.content.Context
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.elmemex.base.util.SPUtil
import com.elmemex.measure.R
import com.elmemex.ui.activity.MirrorActivity
import com.elmemex.ui.dialog.RangingErrorDialog
import com.elmemex.ui.dialog.TallDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToast
import kotlin.math.cos
import kotlin.math.sin

@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class CameraToolsTest {
    private val sensorManager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * The fake accelerometer is added to the manager so the activities find a sensor and aim can
     * send events from it.
     */
    private val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER).also { shadowOf(sensorManager).addSensor(it) }

    /**
     * The argument index becomes the camera id, so cameras(BACK, FRONT) makes the back camera id 0
     * and the front camera id 1.
     */
    private fun cameras(vararg facings: Int) = facings.forEachIndexed { id, facing ->
        ShadowCamera.addCameraInfo(id, Camera.CameraInfo().apply { this.facing = facing })
    }

    /** Holds the phone so that the back camera points this many degrees from straight down. */
    private fun aim(degreesFromDown: Double) {
        val rad = Math.toRadians(degreesFromDown)
        // Gravity of 9.81 is split between y and z. At 0 degrees it is all on z and at 90 all on
        // y; for example, 60 gives y = 9.81 × 0.866 = 8.50 and z = 9.81 × 0.5 = 4.905.
        val values = floatArrayOf(0f, (9.81 * sin(rad)).toFloat(), (9.81 * cos(rad)).toFloat())
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values).build())
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id)!!.performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun protractorShowsTheAngleBetweenItsArms() {
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK)
        val activity = Robolectric.buildActivity(CycleRulerActivity::class.java).setup().get()
        // Before any touch the protractor reads 90 degrees.
        assertEquals("90.0°", activity.text(R.id.tv_angle))
        val protractor = activity.findViewById<View>(R.id.protractor)!!
        fun touch(degree: Double) {
            val rad = Math.toRadians(degree)
            // Each touch lands 100 px from the bottom centre at the given angle, with 0 degrees to
            // the right and 90 straight up.
            val x = (protractor.width / 2 + 100 * cos(rad)).toFloat()
            val y = (protractor.height - 100 * sin(rad)).toFloat()
            val now = SystemClock.uptimeMillis()
            protractor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        }
        touch(150.0)
        assertEquals("150.0°", activity.text(R.id.tv_angle))
        touch(30.0)
        // The expected 120 is the gap between the two touched angles, 150 − 30.
        assertEquals("120.0°", activity.text(R.id.tv_angle))
    }

    @Test
    fun rangefinderMeasuresFromHeightAndTilt() {
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK)
        val activity = Robolectric.buildActivity(DistanceActivity::class.java).setup().get()
        // The rangefinder asks for the body height first, through a dialog.
        val ask = ShadowDialog.getLatestDialog() as TallDialog
        ask.findViewById<TextView>(R.id.editText)!!.text = "170"
        ask.findViewById<View>(R.id.btn)!!.performClick()
        // The height is saved as text under the key "tall".
        assertEquals("170", SPUtil.getInstance().getString("tall"))

        aim(60.0)
        activity.tap(R.id.btn_measure)
        // With a height of 170 cm and a 60 degree tilt, 2.94 m matches 1.70 × tan 60° = 1.70 ×
        // 1.732.
        assertEquals("距离：2.94 米", activity.text(R.id.tv_result))

        // At 100 degrees the camera points above the horizon, so the measurement fails and an
        // error dialog appears.
        aim(100.0)
        activity.tap(R.id.btn_measure)
        val error = ShadowDialog.getLatestDialog() as RangingErrorDialog
        error.findViewById<View>(R.id.again)!!.performClick()
        // Choosing to try again in the error dialog clears the result text.
        assertEquals("", activity.text(R.id.tv_result))
    }

    @Test
    fun marksGiveDistanceThenHeight() {
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK)
        SPUtil.getInstance().putString("tall", "160")
        val activity = Robolectric.buildActivity(MarkActivity::class.java).setup().get()
        // At 95 degrees the camera is above the horizon, so the first mark is rejected with the
        // error dialog.
        aim(95.0)
        activity.tap(R.id.btn_mark)
        assertTrue(ShadowDialog.getLatestDialog() is RangingErrorDialog)
        aim(45.0)
        activity.tap(R.id.btn_mark)
        aim(120.0)
        activity.tap(R.id.btn_mark)
        // The distance 1.60 = 1.60 × tan 45°. The height 2.52 = 1.60 + 1.60 × tan(120° − 90°) =
        // 1.60 + 0.92.
        assertEquals("距离：1.60 米  高度：2.52 米", activity.text(R.id.tv_result))
    }

    @Test
    fun mirrorOpensTheFrontCamera() {
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT)
        Robolectric.buildActivity(MirrorActivity::class.java).setup()
        // The front camera is id 1 because of the order given to cameras.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())

        // With only a back camera, the mirror finishes itself and shows a toast saying no usable
        // camera was found.
        ShadowCamera.clearCameraInfo()
        cameras(Camera.CameraInfo.CAMERA_FACING_BACK)
        assertTrue(Robolectric.buildActivity(MirrorActivity::class.java).setup().get().isFinishing)
        assertEquals("未找到可用的摄像头", ShadowToast.getTextOfLatestToast())
    }
}
