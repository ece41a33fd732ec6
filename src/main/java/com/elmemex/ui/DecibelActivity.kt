/*
 * Measures sound level: onStart opens an AudioRecord at 44.1 kHz, mono, 16-bit, and starts a
 * worker thread that reads buffers, turns each into decibels with decibel and posts the value to
 * the main thread, where show updates the current and peak readings. onStop clears the recording
 * flag. The worker then leaves its loop and stops and releases the recorder itself, so after
 * onStart the recorder belongs to that thread.
 */
package com.elmemex.ui

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_decibel.*
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.sqrt

/** Sound meter: reads the microphone off the main thread and shows the current and the highest level. */
class DecibelActivity : BaseActivity() {
    /**
     * Set on the main thread and read by the worker loop; volatile makes the false from onStop
     * visible, so the loop ends.
     */
    @Volatile
    private var recording = false
    /**
     * Touched only in show on the main thread, and never reset in onStart, so the peak survives a
     * stop and start while the activity lives.
     */
    private var maxDb = 0.0

    companion object {
        private const val RATE = 44100

        /** 20·log10 of the samples' RMS; silence is 0 dB. */
        fun decibel(buffer: ShortArray, count: Int): Double {
            var sum = 0.0
            for (i in 0 until count) sum += buffer[i].toDouble() * buffer[i]
            // Example: 100 samples all at 1000 give sum 1e8, rms 1000 and 20·3 = 60 dB; a
            // full-scale 32767 gives about 90.3 dB.
            val rms = sqrt(sum / count)
            // Below 1 the logarithm would turn negative, so anything under rms 1 is held at 0. The
            // caller passes count > 0 only, so the division never sees zero.
            return if (rms < 1) 0.0 else 20 * log10(rms)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_decibel

    override fun initView() {
        setTitleText("分贝仪")
    }

    // started only after the home screen was granted the microphone permission
    @SuppressLint("MissingPermission")
    override fun onStart() {
        super.onStart()
        // The same size serves both the recorder's buffer and the read array below.
        val size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size)
        recording = true
        record.startRecording()
        thread {
            val buffer = ShortArray(size)
            while (recording) {
                val count = record.read(buffer, 0, buffer.size)
                if (count > 0) {
                    val db = decibel(buffer, count)
                    runOnUiThread { show(db) }
                }
            }
            // Stopping and releasing after the loop means the recorder is freed only once its last
            // read has returned, on the thread that reads it.
            record.stop()
            record.release()
        }
    }

    override fun onStop() {
        super.onStop()
        recording = false
    }

    private fun show(db: Double) {
        maxDb = max(maxDb, db)
        tv_db.text = String.format(Locale.US, "%.1f dB", db)
        tv_max.text = String.format(Locale.US, "最大：%.1f dB", maxDb)
    }
}
