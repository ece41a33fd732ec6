/*
 * Checks the measuring tools under Robolectric: the ruler and its calibration, the level, the
 * compass with its location line, the sound meter and the altimeter fragment. Sensor input comes
 * from shadow sensors registered before an activity is built, then pushed as events to every
 * listener on the shadow SensorManager. Locations go through the shadow LocationManager, followed
 * by an idle of the main looper. Audio comes from a ShadowAudioRecord source installed before the
 * activity is created. Results are read back from text views and compared with exact formatted
 * strings.
 */
package com.elmemex.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.elmemex.measure.R
import com.elmemex.ui.activity.RulerActivity
import com.elmemex.ui.activity.RulerProofreadActivity
import com.elmemex.ui.fragment.MapFragment
import com.elmemex.waitFor
import com.elmemex.widget.RulerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSensor
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

@RunWith(RobolectricTestRunner::class)
class ToolsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Tests call this before building the activity, so the sensor is already registered with the
     * shadow manager when the activity looks it up.
     */
    private fun sensor(type: Int) = ShadowSensor.newInstance(type).also { shadowOf(sensorManager).addSensor(it) }

    /**
     * The event is delivered to the registered listeners during this call, so the text views can
     * be read right after it.
     */
    private fun send(sensor: Sensor, vararg values: Float) =
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build())

    @Test
    fun rulerFollowsXdpiAndTheCalibration() {
        val controller = Robolectric.buildActivity(RulerActivity::class.java).setup()
        val ruler = controller.get().findViewById<RulerView>(R.id.ruler)!!
        // The default scale is xdpi (pixels per inch) divided by 2.54 centimetres per inch, which
        // gives pixels per centimetre.
        assertEquals(app.resources.displayMetrics.xdpi / 2.54f, ruler.unitCMLength, 0.01f)

        controller.get().findViewById<TextView>(R.id.btn_calibrate)!!.performClick()
        val request = shadowOf(controller.get()).nextStartedActivityForResult
        // The calibrate button starts RulerProofreadActivity for a result, and the test builds
        // that activity from the captured intent.
        val proofread = Robolectric.buildActivity(RulerProofreadActivity::class.java, request.intent).setup().get()
        val now = SystemClock.uptimeMillis()
        proofread.findViewById<RulerView>(R.id.rulerProofread)!!
            .dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10f, 80f, 0))
        proofread.findViewById<TextView>(R.id.ok)!!.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(proofread).resultCode)
        // Robolectric does not deliver the result by itself; receiveResult passes the proofread
        // activity's code and intent back to RulerActivity.
        shadowOf(controller.get()).receiveResult(request.intent, shadowOf(proofread).resultCode, shadowOf(proofread).resultIntent)
        assertEquals(80f, ruler.unitCMLength, 0.01f)

        // A cancelled result leaves 80 in place. A freshly built RulerActivity also reads 80, so
        // the calibration outlives the activity instance.
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        assertEquals(80f, ruler.unitCMLength, 0.01f)
        val reopened = Robolectric.buildActivity(RulerActivity::class.java).setup().get()
        assertEquals(80f, reopened.findViewById<RulerView>(R.id.ruler)!!.unitCMLength, 0.01f)
    }

    @Test
    fun levelShowsTheTilt() {
        val accelerometer = sensor(Sensor.TYPE_ACCELEROMETER)
        val level = Robolectric.buildActivity(HorizontalActivity::class.java).setup().get()
        // All of gravity on z means the device lies flat, so both angles read 0.0°.
        send(accelerometer, 0f, 0f, 9.81f)
        assertEquals("X：0.0° Y：0.0°", level.text(R.id.tv_angle_x) + " " + level.text(R.id.tv_angle_y))
        // Worked number for a 30° tilt: y = 9.81·sin30° ≈ 4.905 and z = 9.81·cos30° ≈ 8.496, and
        // atan(4.905/8.496) = 30°, shown on the Y label.
        send(accelerometer, 0f, 9.81f * sin(PI / 6).toFloat(), 9.81f * cos(PI / 6).toFloat())
        assertEquals("X：0.0° Y：30.0°", level.text(R.id.tv_angle_x) + " " + level.text(R.id.tv_angle_y))
    }

    @Test
    fun compassShowsHeadingDirectionAndPlace() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val accelerometer = sensor(Sensor.TYPE_ACCELEROMETER)
        val magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD)
        val compass = Robolectric.buildActivity(CompassActivity::class.java).setup().get()
        send(accelerometer, 0f, 0f, 9.81f)
        // The device lies flat with the horizontal field along +y, which reads as 0°. Moving the
        // horizontal field to −x below turns the heading to 90°.
        send(magnetic, 0f, 20f, -40f)
        assertEquals("0° 北", compass.text(R.id.tv_degree) + " " + compass.text(R.id.tv_direction))
        send(magnetic, -20f, 0f, -40f)
        assertEquals("90° 东", compass.text(R.id.tv_degree) + " " + compass.text(R.id.tv_direction))
        // Sector edges: 22.4 is still north while 22.5 is northeast, and 337.4 is northwest while
        // 337.5 is north again, so each sector's lower bound at 22.5 + 45k is inclusive.
        assertEquals(listOf("北", "东北", "西北", "北"), listOf(22.4f, 22.5f, 337.4f, 337.5f).map { CompassActivity.direction(it) })

        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.2; longitude = 121.5 })
        shadowOf(Looper.getMainLooper()).idle()
        // Latitude and longitude are shown with six decimals.
        assertEquals("纬度：31.200000  经度：121.500000", compass.text(R.id.tv_location))
    }

    /**
     * Each read sleeps about 5 ms and fills the whole requested range from sample(i), with i
     * counted from the start of that read rather than across reads.
     */
    private fun soundMeterWith(sample: (Int) -> Short): DecibelActivity {
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(audioData: ShortArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(5)
                for (i in 0 until size) audioData[offset + i] = sample(i)
                return size
            }
        })
        return Robolectric.buildActivity(DecibelActivity::class.java).setup().get()
    }

    @Test
    fun soundMeterShowsTheLevel() {
        // a sine of amplitude 10000 at a quarter of the sample rate: every sample is ±10000/√2
        val sine = soundMeterWith { (10000 * sin(PI / 2 * it + PI / 4)).toInt().toShort() }
        // Worked number: the RMS is 10000/√2 ≈ 7071.07, and 20·log10(7071.07) ≈ 76.99, so the
        // expected text is "77.0 dB" in a locale with a dot decimal.
        val expected = String.format("%.1f dB", 20 * kotlin.math.log10(10000 / sqrt(2.0)))
        // The meter updates from its recording in the background, so the reading is awaited rather
        // than read at once.
        waitFor { sine.text(R.id.tv_db) == expected }
        assertEquals("最大：$expected", sine.text(R.id.tv_max))
        sine.finish()

        val silence = soundMeterWith { 0 }
        // All-zero samples would give log10(0) = −∞. The screen shows 0.0 dB for both the current
        // and the maximum value instead.
        waitFor { silence.text(R.id.tv_max) == "最大：0.0 dB" && silence.text(R.id.tv_db) == "0.0 dB" }
        silence.finish()
    }

    @Test
    fun altimeterShowsTheAltitude() {
        // Both location permissions are granted before the fragment is attached.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MapFragment()).commitNow()
        // Before any fix the label shows the locating placeholder.
        assertEquals("正在定位…", host.text(R.id.tv_altitude))
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 29.65; longitude = 91.1; altitude = 3650.5 })
        shadowOf(Looper.getMainLooper()).idle()
        // The fix's altitude of 3650.5 is shown with one decimal followed by the unit.
        assertEquals("3650.5 米", host.text(R.id.tv_altitude))
    }
}
