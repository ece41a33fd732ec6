/*
 * Quit confirmation on dialog_confirm with the MyDialog style: "no" only dismisses, and "yes"
 * dismisses and then finishes the activity passed in.
 */
package com.elmemex.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.elmemex.measure.R

/** Asks whether to quit; yes finishes the activity. */
class ExitDialog(private val activity: Activity) : Dialog(activity, R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_confirm)
        findViewById<TextView>(R.id.tv_message).text = "确定退出吗？"
        findViewById<TextView>(R.id.tv_no).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_yes).setOnClickListener {
            // Dismissed before finish, so the dialog isn't left attached to a window that is going
            // away.
            dismiss()
            activity.finish()
        }
    }
}
