package com.elmemex.ui

import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_mark.*
import java.util.Locale
import kotlin.math.tan

/**
 * Height by marks: the first mark, on the object's foot, gives its distance (height × tan of the
 * angle from straight down); the second, on its top, its height (height + distance × tan of the
 * angle above the horizon).
 */
class MarkActivity : RangingActivity() {
    /** Metres to the object's foot, null before the first mark. */
    private var distance: Double? = null

    override fun getLayoutId(): Int = R.layout.activity_mark

    override fun initView() {
        setTitleText("测高仪")
        btn_mark.setOnClickListener { mark() }
    }

    private fun mark() {
        if (askTallIfMissing()) return
        val foot = distance
        if (foot == null) {
            distance = groundDistance { clear() } ?: return
            tv_result.text = String.format(Locale.US, "距离：%.2f 米", distance)
            btn_mark.text = "标记顶部"
        } else {
            val height = tall + foot * tan(Math.toRadians(angleFromDown - 90))
            tv_result.text = String.format(Locale.US, "距离：%.2f 米  高度：%.2f 米", foot, height)
            distance = null
            btn_mark.text = "标记底部"
        }
    }

    private fun clear() {
        distance = null
        tv_result.text = ""
        btn_mark.text = "标记底部"
    }
}
