/*
 * Full-width dialog anchored to the bottom of the screen. It lets the user close it, ask for help
 * or try again, and the last two run the caller's callbacks.
 */
package com.elmemex.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.measure.R

class RangingErrorDialog(
    context: Context,
    val helpUnit: () -> Unit,
    val againUnit: () -> Unit
) : Dialog(context, R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_ranging_error)

        // The window attributes are edited in place after setContentView; if the dialog has no
        // window, the safe calls skip every step.
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        //设置显示位置
        params?.gravity = Gravity.BOTTOM

        findViewById<ImageView>(R.id.close).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.help).setOnClickListener {
            // Each action button dismisses first and then runs its callback, so any screen the
            // callback opens appears with this dialog already closing.
            dismiss()
            helpUnit()
        }
        findViewById<TextView>(R.id.again).setOnClickListener {
            dismiss()
            againUnit()
        }

    }
}
