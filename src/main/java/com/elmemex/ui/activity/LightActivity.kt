/*
 * Shows a single control that toggles the device torch each time it is tapped. Each tap runs
 * openFlashLight, which first checks that the device has a flash. On API 23 and up it picks a
 * camera ID through CameraManager and calls setTorchMode. Below that it sets the legacy Camera's
 * flash mode and holds that Camera in the camera field while the torch is on. The isOpen field
 * carries the on/off state from one tap to the next and picks which way each tap switches.
 */
package com.elmemex.ui.activity

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.view.View

import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.toast
import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_light.*

class LightActivity : BaseActivity() {

    // True after a tap that turned the torch on; the next tap turns it off and sets the matching
    // icon.
    var isOpen = false

    // Below API 23 the torch lasts only while this camera stays open.
    var camera: Camera? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_light
    }

    override fun initView() {
        actionBar.visibility = View.GONE
        mImmersionBar.statusBarColor("#1d2448").init()

        back.setOnClickListener { finish() }
        iv_light.setOnClickListener {
            try {
                openFlashLight()
            } catch (e: Exception) {
                // The camera is in use by another app or unavailable.
                e.printStackTrace()
            }
        }
    }

    override fun isActionBar(): Boolean {
        return true
    }

    private fun openFlashLight() {
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            toast(this, R.string.tips_flash)
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // Used when no camera qualifies, for example when every lens faces front or none
            // reports a flash.
            var cameraId = "0"
            // Use the last non-front camera that reports a flash unit
            for (cid in cameraManager.cameraIdList) {
                val characteristics = cameraManager.getCameraCharacteristics(cid)
                val cameraDirection =
                    characteristics.get(CameraCharacteristics.LENS_FACING)
                // A camera that reports no LENS_FACING value is not skipped.
                if (cameraDirection != null && cameraDirection == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue
                }
                val flashAvailable = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                // FLASH_INFO_AVAILABLE can be null, and comparing with true treats null as no
                // flash.
                if (flashAvailable == true) {
                    cameraId = cid
                }
            }
            if (!isOpen) {
                // If setTorchMode throws, isOpen stays unchanged, so the next tap tries the same
                // direction again; initView catches the exception.
                cameraManager.setTorchMode(cameraId, true)
                iv_light.setImageResource(R.mipmap.light_on)
                isOpen = true
            } else {
                cameraManager.setTorchMode(cameraId, false)
                iv_light.setImageResource(R.mipmap.light_off)
                isOpen = false
            }
        } else {
            // Below API 23, the tap that turns the torch on opens the legacy camera and keeps it
            // previewing; the tap that turns it off releases it.
            val camera = this.camera ?: Camera.open()
            // Edits to this Parameters object reach the camera only when it is assigned back
            // further down.
            val parameter = camera.parameters
            if (!isOpen) {
                parameter.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                isOpen = true
            } else {
                parameter.flashMode = Camera.Parameters.FLASH_MODE_OFF
                isOpen = false
            }
            camera.parameters = parameter
            if (isOpen) {
                camera.startPreview()
                // Keeping the open camera lets the next tap reuse it rather than calling
                // Camera.open while it is still held.
                this.camera = camera
            } else {
                camera.stopPreview()
                camera.release()
                this.camera = null
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Covers leaving the screen below API 23 with the torch still on; otherwise camera is null
        // and nothing happens.
        camera?.release()
    }
}
