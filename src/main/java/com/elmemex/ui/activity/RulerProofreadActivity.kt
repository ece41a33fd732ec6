/*
 * Shows a full-screen calibration view and returns its per-centimetre length to the calling
 * activity through setResult.
 */
package com.elmemex.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_ruler_proofread_cjy.*

class RulerProofreadActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ruler_proofread_cjy)
        // This is set after setContentView and hides the status bar while the screen is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        initClick()
    }

    private fun initClick() {
        cancel.setOnClickListener { finish() }
        // The result goes back under RulerActivity.proofreadResultKey. Cancel finishes without
        // setting any result.
        ok.setOnClickListener {
            Intent().apply {
                // The length is read when OK is tapped, so it holds whatever the calibration view
                // has at that moment.
                putExtra(RulerActivity.proofreadResultKey, rulerProofread.unitCMLength)
                setResult(Activity.RESULT_OK, this)
                finish()
            }
        }
    }

}
