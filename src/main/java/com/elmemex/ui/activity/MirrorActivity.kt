/*
 * Shows the front camera full screen, reusing CameraToolActivity and changing only the camera
 * facing and the layout.
 */
package com.elmemex.ui.activity

import android.hardware.Camera
import com.elmemex.measure.R
import com.elmemex.ui.CameraToolActivity

/** Mirror: the front camera's preview, filling the screen. */
@Suppress("DEPRECATION")
class MirrorActivity : CameraToolActivity() {
    /**
     * Overrides the parent's facing value with Camera.CameraInfo's front-facing constant.
     */
    override val facing = Camera.CameraInfo.CAMERA_FACING_FRONT

    override fun getLayoutId(): Int = R.layout.activity_mirror

    override fun initView() {
        setTitleText("镜子")
    }
}
