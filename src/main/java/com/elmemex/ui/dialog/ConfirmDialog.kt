/*
 * Base for yes/no dialogs: onCreateView inflates dialog_confirm, puts the constructor's message in
 * tv_message and sends taps on tv_yes and tv_no to onAnswer. Subclasses decide what an answer
 * does.
 */
package com.elmemex.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.elmemex.measure.R

/** A message with 取消 and 确定; the answer goes to [onAnswer]. */
abstract class ConfirmDialog(private val message: String) : DialogFragment() {

    /**
     * Called with true for tv_yes and false for tv_no. Nothing here dismisses the dialog, so an
     * implementation that wants it closed must do that itself.
     */
    protected abstract fun onAnswer(yes: Boolean)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.dialog_confirm, container, false)
        view.findViewById<TextView>(R.id.tv_message).text = message
        view.findViewById<View>(R.id.tv_yes).setOnClickListener { onAnswer(true) }
        view.findViewById<View>(R.id.tv_no).setOnClickListener { onAnswer(false) }
        return view
    }
}
