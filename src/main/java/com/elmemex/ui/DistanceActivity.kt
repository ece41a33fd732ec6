/*
 * Shows the distance to the ground point under the cross when the button is tapped, using
 * RangingActivity's height check and groundDistance.
 */
package com.elmemex.ui

import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_distance.*
import java.util.Locale

/** Rangefinder: the distance to the ground point under the cross. */
class DistanceActivity : RangingActivity() {

    override fun getLayoutId(): Int = R.layout.activity_distance

    override fun initView() {
        setTitleText("测距仪")
        btn_measure.setOnClickListener { measure() }
    }

    private fun measure() {
        // A true result from askTallIfMissing ends the tap with nothing measured.
        if (askTallIfMissing()) return
        // A null from groundDistance ends the tap without writing a new distance.
        val distance = groundDistance { tv_result.text = "" } ?: return
        tv_result.text = String.format(Locale.US, "距离：%.2f 米", distance)
    }
}
