package com.elmemex.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.elmemex.base.util.KeyBoardUtlis
import com.elmemex.base.util.ToastUtils
import com.elmemex.measure.R

class TallDialog(
    context: Context,
    val toDo: (tall: Int) -> Unit
) : Dialog(context, R.style.MyDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tall)

        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM

        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.close).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.btn).setOnClickListener {
            // The field is read on each tap, not when the dialog opens, so the value is whatever
            // was typed last.
            val tallStr = findViewById<EditText>(R.id.editText).text.toString()
            if (tallStr.isEmpty()) {
                ToastUtils.getInstance(context).showShortToast("身高不可为空")
                return@setOnClickListener
            }
            toDo(tallStr.toInt())
            dismiss()
        }
        // Runs from onCreate after setContentView, so the field already exists when the keyboard
        // is requested.
        KeyBoardUtlis.autoShowKeyBoard(findViewById<EditText>(R.id.editText))
    }

}
