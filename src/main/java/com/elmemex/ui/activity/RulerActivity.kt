/*
 * Shows the ruler at the saved scale and starts RulerProofreadActivity to calibrate. The new
 * pixels-per-centimetre value comes back as a float extra in onActivityResult, is applied to the
 * ruler and saved as a string under SCALE_KEY, so the next initView restores it.
 */
package com.elmemex.ui.activity

import android.content.Intent
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_ruler.*

/** A ruler at true size; the calibration (pixels per cm) is kept in SPUtil. */
class RulerActivity : BaseActivity() {

    companion object {
        /**
         * The extra name the calibration result must carry for onActivityResult to accept it.
         */
        const val proofreadResultKey = "proofread_result"
        private const val SCALE_KEY = "ruler_unit_cm_length"
        private const val PROOFREAD = 1
    }

    override fun getLayoutId(): Int = R.layout.activity_ruler

    override fun initView() {
        setTitleText("尺子")
        // A stored value that doesn't parse as a float leaves the ruler at its default xdpi-based
        // scale.
        val saved = SPUtil.getInstance().getString(SCALE_KEY).toFloatOrNull()
        if (saved != null) ruler.unitCMLength = saved
        btn_calibrate.setOnClickListener {
            startActivityForResult(Intent(this, RulerProofreadActivity::class.java), PROOFREAD)
        }
    }

    @Deprecated("kept with startActivityForResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three checks must pass: the request code filters other results, and a cancelled or
        // extra-less result changes nothing.
        if (requestCode == PROOFREAD && resultCode == RESULT_OK && data?.hasExtra(proofreadResultKey) == true) {
            // Since hasExtra already passed, the current scale as a default is never used.
            ruler.unitCMLength = data.getFloatExtra(proofreadResultKey, ruler.unitCMLength)
            SPUtil.getInstance().putString(SCALE_KEY, ruler.unitCMLength.toString())
        }
    }
}
