/*
 * Draws a half-circle protractor with two arms from the middle of the bottom edge. Each touch
 * becomes a direction from that point and moves whichever arm is closer to it. The new angle then
 * goes to onAngle and the view redraws.
 */
package com.elmemex.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

/** A half-circle protractor centred on the bottom middle; a touch moves the nearer of its two arms. */
class ProtractorView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /** Arm directions in degrees, 0 to the right, 90 straight up. */
    private val arms = floatArrayOf(0f, 90f)
    /**
     * Setting the callback calls it at once with the current angle, so the display is filled
     * before any touch; with the starting arms that angle is 90.
     */
    var onAngle: ((Float) -> Unit)? = null
        set(value) {
            field = value
            value?.invoke(angle)
        }

    /** The angle between the arms, 0–180. */
    val angle get() = abs(arms[0] - arms[1])

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.YELLOW
        strokeWidth = 4f
        style = Paint.Style.STROKE
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // y is flipped because screen y grows downward. On a 400×200 view, a touch at (300, 100)
        // gives atan2(100, 100) = 45°.
        val degree = Math.toDegrees(atan2((height - event.y).toDouble(), (event.x - width / 2f).toDouble())).toFloat()
        // Touches below the baseline give negative atan2 results, which clamp to 0, so the arms
        // stay on the upper half.
        val direction = degree.coerceIn(0f, 180f)
        // Ties go to arm 0. With arms at 0 and 90, a touch at 45 moves arm 0, and one at 46 moves
        // arm 1.
        val nearer = if (abs(arms[0] - direction) <= abs(arms[1] - direction)) 0 else 1
        arms[nearer] = direction
        onAngle?.invoke(angle)
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height.toFloat()
        // 90% of the smaller of half the width and the height, so the arc fits both ways with a
        // margin.
        val r = min(cx, cy) * 0.9f
        // Android measures arc angles clockwise from 3 o'clock, so starting at 180 and sweeping
        // 180 traces the upper half from left to right.
        canvas.drawArc(cx - r, cy - r, cx + r, cy + r, 180f, 180f, false, paint)
        for (arm in arms) {
            val rad = Math.toRadians(arm.toDouble())
            // Subtracting the sine turns the 90-is-up arm angle into screen coordinates, where y
            // grows down.
            canvas.drawLine(cx, cy, cx + r * cos(rad).toFloat(), cy - r * sin(rad).toFloat(), paint)
        }
    }
}
