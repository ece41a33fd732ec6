/*
 * Home-screen fragment that sends each tool tile to its activity. Some tiles open directly, while
 * others first go through PermissionUtils with an explanation and the permissions they need. The
 * ruler and distance tiles send non-VIP users to PayActivity instead. initView also builds and
 * shows an AdController for the list page, and onResume sets the ad containers' visibility from
 * GetDataUtils.isVip. A torch toggle keeps its state in isOpen and uses either the camera2 torch
 * API or the older Camera API, depending on the SDK level.
 */
package com.elmemex.ui.fragment

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.elmemex.ad.manager.AdController
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.base.util.toast
import com.elmemex.measure.R
import com.elmemex.ui.CompassActivity
import com.elmemex.ui.CycleRulerActivity
import com.elmemex.ui.DecibelActivity
import com.elmemex.ui.DistanceActivity
import com.elmemex.ui.HorizontalActivity
import com.elmemex.ui.MarkActivity
import com.elmemex.ui.activity.LightActivity
import com.elmemex.ui.activity.MirrorActivity
import com.elmemex.ui.activity.PayActivity
import com.elmemex.ui.activity.RulerActivity
import com.elmemex.utils.GetDataUtils

class RulerHomeFragment : BaseFragment() {

    /**
     * Holds the torch state as last set by openFlashLight. When false, the next call turns the
     * light on; when true, it turns it off. The flag is flipped by the code itself and never read
     * back from the hardware.
     */
    var isOpen = false
    /**
     * Stays null unless initView finds an attached activity; only then is the controller created
     * and shown.
     */
    private var adController: AdController? = null
    override fun getLayoutId(): Int = R.layout.fragment_ruler_home2

    override fun initView() {
        // VIP status is checked at tap time, not once during setup.
        requireView().findViewById<ImageView>(R.id.rulerBtn).setOnClickListener {
            if (!GetDataUtils.isVip()) {
                startActivity(Intent(context, PayActivity::class.java))
            } else {
                IntentUtils.toActivity(context, RulerActivity::class.java)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.cycleRulerBtn).setOnClickListener {
            PermissionUtils.askPermission(
                mActivity,
                "我们将向您申请相机权限，该功能需要调用摄像头来拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA),
                { openCycleRuler() }
            )
        }

        requireView().findViewById<LinearLayout>(R.id.flashBtn).setOnClickListener {
            startActivity(Intent(context, LightActivity::class.java))
        }

        requireView().findViewById<LinearLayout>(R.id.dbBtn).setOnClickListener {
            PermissionUtils.askPermission(
                mActivity,
                "我们将向您申请录音权限，该功能需要调用麦克风来获取当前场景中的声音信息",
                arrayOf(Manifest.permission.RECORD_AUDIO),
                { openDecibel() }
            )
        }

        requireView().findViewById<ConstraintLayout>(R.id.compassBtn).setOnClickListener {
            PermissionUtils.askPermission(
                mActivity,
                "我们将向您申请定位权限，该功能需要此权限来获取当前位置信息，是否前往授权？",
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                { openCompass() }
            )
        }

        requireView().findViewById<ConstraintLayout>(R.id.gradienterBtn).setOnClickListener {
            IntentUtils.toActivity(context, HorizontalActivity::class.java)
        }

        // The two checks apply in order: a non-VIP user goes to PayActivity and is never asked for
        // camera permission, so only VIP users reach the permission request.
        requireView().findViewById<LinearLayout>(R.id.distanceBtn).setOnClickListener {
            if (!GetDataUtils.isVip()) {
                startActivity(Intent(context, PayActivity::class.java))
            } else {
                PermissionUtils.askPermission(
                    mActivity,
                    "我们将向您申请相机权限，该功能需要调用摄像头来拍摄当前场景",
                    arrayOf(Manifest.permission.CAMERA),
                    { openDistance() }
                )
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.markBtn).setOnClickListener {
            PermissionUtils.askPermission(
                mActivity,
                "我们将向您申请相机权限，该功能需要调用摄像头来拍摄当前场景",
                arrayOf(Manifest.permission.CAMERA),
                { openMark() }
            )
        }

        requireView().findViewById<ConstraintLayout>(R.id.jingziBtn).setOnClickListener {
            PermissionUtils.askPermission(mActivity, "我们将向您申请相机权限，该功能需要调用摄像头来获取图像", arrayOf(Manifest.permission.CAMERA),{
                startActivity(Intent(context,MirrorActivity::class.java))
            })
        }

        // activity is null when the fragment is detached, in which case no ad controller is
        // created and adController stays null.
        activity?.let {
            adController = AdController.Builder(it, "list_page")
                .setContainer(requireView().findViewById(R.id.frameLayout))
                .setBannerContainer(requireView().findViewById(R.id.bannerAd)).create()
            adController?.show()
        }

    }

    // Run once the permission that each button asked for is granted.
    private fun openCycleRuler() = IntentUtils.toActivity(context, CycleRulerActivity::class.java)

    private fun openDecibel() = IntentUtils.toActivity(context, DecibelActivity::class.java)

    private fun openCompass() = IntentUtils.toActivity(context, CompassActivity::class.java)

    private fun openDistance() = IntentUtils.toActivity(context, DistanceActivity::class.java)

    private fun openMark() = IntentUtils.toActivity(context, MarkActivity::class.java)

    private fun openFlashLight() {
        // Devices without a camera flash get a toast, and the camera is never touched.
        if (!context!!.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            toast(R.string.tips_flash)
            return
        }

        // From Android 6.0 (M) on, the CameraManager torch API is used; older devices fall back to
        // opening the legacy Camera.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 闪光灯id
            var torchCameraId = "0"

            val cameraManager =
                context!!.getSystemService(Context.CAMERA_SERVICE) as CameraManager

            //获取所有可用相机设备的ID
            for (cameraId in cameraManager.cameraIdList) {
                val cameraInfo = cameraManager.getCameraCharacteristics(cameraId)
                // 是否不是前置相机
                var lensFacing = cameraInfo.get(CameraCharacteristics.LENS_FACING)
                // A null LENS_FACING also counts as not front facing. The flash check compares
                // with true, so a null FLASH_INFO_AVAILABLE counts as no flash.
                if (lensFacing != CameraCharacteristics.LENS_FACING_FRONT
                    // 是否有闪光灯
                    && cameraInfo.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                ) {
                    // Later matches overwrite earlier ones, so the last qualifying camera in
                    // cameraIdList wins. For example, if IDs 0 and 2 both qualify, 2 is used; if
                    // none qualify, the initial value stays.
                    torchCameraId = cameraId
                }
            }

            //设置是否开启闪光灯
            if (!isOpen) {
                cameraManager.setTorchMode(torchCameraId, true)
            } else {
                cameraManager.setTorchMode(torchCameraId, false)
            }
            // isOpen flips only after setTorchMode returns, so if that call throws, the state is
            // left unchanged.
            isOpen = !isOpen
        } else {
            var camera = Camera.open()
            var p = camera.parameters
            if (!isOpen) {
                p.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            } else {
                p.flashMode = Camera.Parameters.FLASH_MODE_OFF
            }
            isOpen = !isOpen
            // Edits to the parameters object take effect only when it is assigned back to the
            // camera, and isOpen has already flipped by then.
            camera.parameters = p
            camera.stopPreview()
            camera.release()
        }
    }

    /**
     * Runs on every return to this screen, so the ad containers reflect any change in VIP status
     * since the last visit.
     */
    override fun onResume() {
        super.onResume()

        if (GetDataUtils.isVip()) {
            invisible(
                requireView().findViewById(R.id.bannerAd),
                requireView().findViewById(R.id.frameLayout)
            )
        } else {
            visible(
                requireView().findViewById(R.id.bannerAd),
                requireView().findViewById(R.id.frameLayout)
            )
        }


    }

}
