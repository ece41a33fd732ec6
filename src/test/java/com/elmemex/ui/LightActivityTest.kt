/*
 * Drives the torch screen under Robolectric: openLight sets the flash system feature, registers a
 * front camera "0" and a back camera "1" that both report flash, builds LightActivity through
 * setup() and returns its light image. Each test clicks that image. The tests then read one of
 * three things: the torch mode of camera "1" from the shadow CameraManager, the legacy Camera the
 * activity holds when SDK_INT is forced below Marshmallow, or the latest toast. They also check
 * which mipmap the image drawable was last created from.
 */
package com.elmemex.ui

import android.content.pm.PackageManager
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.widget.ImageView
import com.elmemex.measure.R
import com.elmemex.ui.activity.LightActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class LightActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The same manager instance is shadowed in openLight and in the assertions, so torch modes the
     * activity sets on it are what the tests read.
     */
    private val cameraManager = app.getSystemService(CameraManager::class.java)

    private fun openLight(flash: Boolean): ImageView {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, flash)
        // Both cameras report flash and "0" is listed first. The torch assertions on "1" therefore
        // show that the back-facing camera is the one chosen.
        for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_FRONT, "1" to CameraCharacteristics.LENS_FACING_BACK)) {
            val camera = ShadowCameraCharacteristics.newCameraCharacteristics()
            Shadow.extract<ShadowCameraCharacteristics>(camera).set(CameraCharacteristics.LENS_FACING, facing)
            Shadow.extract<ShadowCameraCharacteristics>(camera).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true)
            shadowOf(cameraManager).addCamera(id, camera)
        }
        // The !! makes the test fail at once if the layout has no iv_light view.
        return Robolectric.buildActivity(LightActivity::class.java).setup().get().findViewById(R.id.iv_light)!!
    }

    @Test
    fun tapsTurnTheBackTorchOnThenOff() {
        val light = openLight(flash = true)
        light.performClick()
        assertTrue(shadowOf(cameraManager).getTorchMode("1"))
        assertEquals(R.mipmap.light_on, shadowOf(light.drawable).createdFromResId)
        light.performClick()
        assertFalse(shadowOf(cameraManager).getTorchMode("1"))
        assertEquals(R.mipmap.light_off, shadowOf(light.drawable).createdFromResId)
    }

    @Test
    fun belowMarshmallowTheTorchKeepsItsCameraOpenUntilTurnedOff() {
        val light = openLight(flash = true)
        val activity = light.context as LightActivity
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is a static field that holds for the whole process, so the finally block puts
        // the real value back for later tests. LOLLIPOP_MR1 is API 22, one level below
        // Marshmallow.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1)
        try {
            light.performClick()
            // The first click must have opened a legacy Camera on the activity; the !! fails
            // otherwise.
            val camera = activity.camera!!
            assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.parameters.flashMode)
            // On this path the torch is held through a camera that is previewing and still open,
            // so it must not be released while the light is on.
            assertTrue(shadowOf(camera).isPreviewing && !shadowOf(camera).isReleased)
            light.performClick()
            // The second click turns the light off by releasing that camera.
            assertTrue(shadowOf(camera).isReleased)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun withoutFlashOnlyToasts() {
        val light = openLight(flash = false)
        light.performClick()
        // With the flash feature off, the click only shows the tips_flash toast and the image
        // keeps light_off.
        assertEquals(app.getString(R.string.tips_flash), ShadowToast.getTextOfLatestToast())
        assertEquals(R.mipmap.light_off, shadowOf(light.drawable).createdFromResId)
    }
}
