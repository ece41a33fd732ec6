package com.elmemex.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** A ruler along the view's left edge: a tick each millimetre, longer at 5 mm, numbered each centimetre. */
open class RulerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /** Pixels per centimetre; true size is the display's xdpi / 2.54. */
    var unitCMLength: Float = resources.displayMetrics.xdpi / 2.54f
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = 12 * resources.displayMetrics.density
    }

    override fun onDraw(canvas: Canvas) {
        val mm = unitCMLength / 10
        var i = 0
        while (i * mm <= height) {
            val y = i * mm
            val length = when {
                i % 10 == 0 -> width / 3f
                i % 5 == 0 -> width / 5f
                else -> width / 8f
            }
            canvas.drawLine(0f, y, length, y, paint)
            if (i % 10 == 0) canvas.drawText("${i / 10}", length + 4, y + paint.textSize / 2, paint)
            i++
        }
    }
}

/** The calibration ruler: dragging sets where 1 cm ends, so that it matches a real centimetre. */
class RulerProofreadView(context: Context, attrs: AttributeSet?) : RulerView(context, attrs) {
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.y > 0) unitCMLength = event.y
        return true
    }
}
