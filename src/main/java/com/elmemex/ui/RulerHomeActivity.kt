/*
 * Shows a home screen of measuring tools in which each button opens a tool screen. Tools that need
 * the camera, microphone or location first go through PermissionUtils.askPermission with a
 * rationale text, and their screen opens only from its callback. The flash button toggles the
 * torch in place, with isOpen as the sole record of its state. On API 23 and above it calls
 * CameraManager.setTorchMode; below that it keeps a previewing Camera in camera while the torch is
 * lit. The right action-bar icon opens OtherToolsActivity, back shows ExitDialog, and onResume and
 * onPause report the screen to MobclickAgent.
 */
package com.elmemex.ui

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.base.util.toast
import com.elmemex.measure.R
import com.elmemex.ui.activity.RulerActivity
import com.elmemex.widget.ExitDialog
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_ruler_home.*

class RulerHomeActivity : BaseActivity() {
    // This starts false, so the first flash tap always tries to turn the torch on, and it is
    // flipped only by openFlashLight.
    var isOpen = false

    // Below API 23 the torch lasts only while this camera stays open.
    var camera: Camera? = null

    override fun getLayoutId(): Int = R.layout.activity_ruler_home

    override fun isActionBar(): Boolean = true

    override fun initView() {
        setShowBackImg(false)
        setTitleText("测量工具")
        setActionBarRightIcon(R.drawable.menu) {
            IntentUtils.toActivity(this, OtherToolsActivity::class.java)
        }

        rulerBtn.setOnClickListener {
            IntentUtils.toActivity(this, RulerActivity::class.java)
        }

        cycleRulerBtn.setOnClickListener {
            PermissionUtils.askPermission(
                this, "我们将向您申请相机权限，该功能需要调用摄像头来拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA)
            ) {
                IntentUtils.toActivity(this, CycleRulerActivity::class.java)
            }
        }

        flashBtn.setOnClickListener {
            // Any exception from openFlashLight ends here, so a failing camera call only logs a
            // stack trace and shows nothing to the user.
            try {
                openFlashLight()
            } catch (e: Exception) {
                // The camera is in use by another app or unavailable.
                e.printStackTrace()
            }
        }

        dbBtn.setOnClickListener {
            PermissionUtils.askPermission(
                this, "我们将向您申请录音权限，该功能需要调用麦克风来获取当前场景中的声音信息",
                arrayOf(Manifest.permission.RECORD_AUDIO)
            ) {
                IntentUtils.toActivity(this, DecibelActivity::class.java)
            }
        }
        compassBtn.setOnClickListener {
            PermissionUtils.askPermission(
                this, "我们将向您申请定位权限，该功能需要此权限来获取当前位置信息，是否前往授权？",
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            ) {
                IntentUtils.toActivity(this, CompassActivity::class.java)
            }
        }

        gradienterBtn.setOnClickListener {
            IntentUtils.toActivity(this, HorizontalActivity::class.java)
        }

        distanceBtn.setOnClickListener {
            PermissionUtils.askPermission(
                this, "我们将向您申请相机权限，该功能需要调用摄像头来拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA)
            ) {
                IntentUtils.toActivity(this, DistanceActivity::class.java)
            }
        }

        markBtn.setOnClickListener {
            PermissionUtils.askPermission(
                this, "我们将向您申请相机权限，该功能需要调用摄像头来拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA)
            ) {
                IntentUtils.toActivity(this, MarkActivity::class.java)
            }
        }
    }

    @SuppressLint("NewApi")
    private fun openFlashLight() {
        // 1、判断当前手机是否有闪光灯
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            toast(this, "当前手机不支持闪光灯")
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val cameraManager = this.getSystemService(Context.CAMERA_SERVICE) as CameraManager

            val ids = cameraManager.cameraIdList
            // If no camera qualifies, the id stays "0"; when several qualify, the last one wins.
            // For example, with ids "0" (back, flash), "1" (front) and "2" (back, flash), cameraId
            // ends as "2".
            var cameraId = "0"
            for (id in ids) {
                val characteristics = cameraManager.getCameraCharacteristics(id)
                // 查询该摄像头组件是否包含闪光灯
                val flashAvailable = characteristics[CameraCharacteristics.FLASH_INFO_AVAILABLE]
                val lensFacing = characteristics[CameraCharacteristics.LENS_FACING]
                // A null or external lens facing also passes this test, because only the front
                // facing is excluded.
                if (lensFacing != CameraCharacteristics.LENS_FACING_FRONT
                    && flashAvailable != null && flashAvailable
                ) {
                    cameraId = id
                }
            }

            // isOpen flips only after setTorchMode returns, so an exception thrown there leaves
            // the recorded state as it was.
            if (!isOpen) {// 开灯
                cameraManager.setTorchMode(cameraId, true) //打开闪光灯
                isOpen = true
            } else {// 关灯
                cameraManager.setTorchMode(cameraId, false) //关闭闪光灯
                isOpen = false
            }
        } else {
            // On older releases the tap that turns the torch on opens a Camera and keeps it
            // previewing; the tap that turns it off releases it.
            val camera = this.camera ?: Camera.open()
            val parameters = camera.parameters
            if (!isOpen) {// 开灯
                // 4、设置打开闪光灯
                parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
                isOpen = true
            } else {// 关灯
                // 4、设置关闭闪光灯
                parameters.flashMode = Camera.Parameters.FLASH_MODE_OFF
                isOpen = false
            }

            // Changes to a Camera.Parameters object take effect only once they are written back to
            // the camera.
            camera.parameters = parameters
            if (isOpen) {
                camera.startPreview()
                // The reference is kept so that the next tap and onDestroy can release this same
                // camera.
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
        // Only the older-release path holds a Camera, so on API 23 and above this does nothing.
        camera?.release()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onBackPressed() {
        // super is not called, so back does not finish the activity, and leaving is up to
        // ExitDialog.
        ExitDialog(this).show()
    }

    private val REQUEST_PERMISSION_CODE = 303
}
