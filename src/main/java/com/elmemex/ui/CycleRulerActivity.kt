package com.elmemex.ui

import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_cycle_ruler.*
import java.util.Locale

/** Protractor: a camera preview under a protractor whose two arms the user drags. */
class CycleRulerActivity : CameraToolActivity() {

    override fun getLayoutId(): Int = R.layout.activity_cycle_ruler

    override fun initView() {
        setTitleText("量角器")
        protractor.onAngle = { tv_angle.text = String.format(Locale.US, "%.1f°", it) }
    }
}
