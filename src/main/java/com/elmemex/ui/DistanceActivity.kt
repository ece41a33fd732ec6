package com.elmemex.ui

import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_distance.*
import java.util.Locale
import kotlin.math.tan

/** Rangefinder: the distance to the ground point under the cross, height × tan(angle from straight down). */
class DistanceActivity : RangingActivity() {

    override fun getLayoutId(): Int = R.layout.activity_distance

    override fun initView() {
        setTitleText("测距仪")
        btn_measure.setOnClickListener { measure() }
    }

    private fun measure() {
        if (askTallIfMissing()) return
        if (angleFromDown >= 90) {
            rangingError { tv_result.text = "" }
            return
        }
        tv_result.text = String.format(Locale.US, "距离：%.2f 米", tall * tan(Math.toRadians(angleFromDown)))
    }
}
