/*
 * Shows the legacy Camera on a SurfaceView. open finds and opens a camera and registers for
 * surface callbacks; surfaceCreated attaches the surface and starts the preview; surfaceDestroyed
 * stops it; release unregisters and frees the camera. open must come first for anything to show,
 * and release has to be called to hand the camera back.
 */
package com.elmemex.widget

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView

/** The legacy camera's preview on a SurfaceView. */
@Suppress("DEPRECATION")
class CameraPreview(context: Context, attrs: AttributeSet?) : SurfaceView(context, attrs), SurfaceHolder.Callback {
    private var camera: Camera? = null

    /** Opens the first camera facing that way (Camera.CameraInfo.CAMERA_FACING_*); false when there is none. */
    fun open(facing: Int): Boolean {
        val info = Camera.CameraInfo()
        // Camera ids are scanned in order, filling info for each, and the first whose facing
        // matches is used.
        val id = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.getCameraInfo(it, info)
            info.facing == facing
        } ?: return false
        // Rotates the preview by 90 degrees for a portrait screen.
        camera = Camera.open(id).apply { setDisplayOrientation(90) }
        holder.addCallback(this)
        // If the surface already exists, surfaceCreated won't be called again, so the preview is
        // started directly.
        if (holder.surface?.isValid == true) surfaceCreated(holder)
        return true
    }

    fun release() {
        holder.removeCallback(this)
        camera?.stopPreview()
        camera?.release()
        // Cleared so any later callback does nothing.
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        camera?.setPreviewDisplay(holder)
        camera?.startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }
}
