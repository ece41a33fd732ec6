package com.elmemex.ui

import android.content.Context
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.app.AlertDialog
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.toast
import com.elmemex.measure.R
import com.elmemex.ui.dialog.RangingErrorDialog
import com.elmemex.ui.dialog.TallDialog
import com.elmemex.widget.CameraPreview
import kotlin.math.acos
import kotlin.math.tan

/** A tool over a camera preview (view id `preview`); without such a camera it toasts and closes. */
@Suppress("DEPRECATION")
abstract class CameraToolActivity : BaseActivity() {
    protected open val facing = Camera.CameraInfo.CAMERA_FACING_BACK
    private val preview by lazy { findViewById<CameraPreview>(R.id.preview) }

    override fun onResume() {
        super.onResume()
        if (!preview.open(facing)) {
            toast(this, "未找到可用的摄像头")
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        preview.release()
    }
}

/**
 * Measuring by aiming the back camera from eye height: the user's height (cm, asked once with
 * TallDialog, kept in SPUtil) and the camera's angle from straight down, from the accelerometer.
 */
abstract class RangingActivity : CameraToolActivity(), SensorEventListener {
    private val sensorManager by lazy { getSystemService(Context.SENSOR_SERVICE) as SensorManager }

    /** Degrees between the camera's axis and straight down: 0 at the feet, 90 at the horizon. */
    protected var angleFromDown = 0.0

    /** The user's height in metres, 0 until given. */
    protected val tall get() = (SPUtil.getInstance().getString(TALL_KEY).toIntOrNull() ?: 0) / 100.0

    companion object {
        private const val TALL_KEY = "tall"
    }

    override fun onResume() {
        super.onResume()
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)
        askTallIfMissing()
    }

    /** Asks the height when none is kept; true when it had to ask. */
    protected fun askTallIfMissing(): Boolean {
        if (tall > 0) return false
        TallDialog(this) { SPUtil.getInstance().putString(TALL_KEY, it.toString()) }.show()
        return true
    }

    override fun onPause() {
        super.onPause()
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        angleFromDown = Math.toDegrees(acos(z / Math.sqrt((x * x + y * y + z * z).toDouble())))
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /**
     * Metres to the ground point under the cross: height × tan(angle from straight down). At or
     * above the horizon there is none: RangingErrorDialog explains how to aim, or [again] starts over.
     */
    protected fun groundDistance(again: () -> Unit): Double? {
        if (angleFromDown < 90) return tall * tan(Math.toRadians(angleFromDown))
        rangingError(again)
        return null
    }

    private fun rangingError(again: () -> Unit) = RangingErrorDialog(this, {
        AlertDialog.Builder(this).setTitle("如何测量")
            .setMessage("手机举在眼睛的高度，让十字对准目标与地面的交点（低于地平线），再点击测量。")
            .setPositiveButton("知道了", null).show()
    }, again).show()
}
