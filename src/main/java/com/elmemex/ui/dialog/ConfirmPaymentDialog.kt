package com.elmemex.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.elmemex.base.WebViewActivity
import com.elmemex.measure.R

class ConfirmPaymentDialog(
    val mContext: Context,
    val toDo: () -> Unit
) : Dialog(mContext) {

    private lateinit var dialogContent: TextView
    private lateinit var cancelBtn: TextView
    private lateinit var confirmBtn: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_confirm_payment)

        dialogContent = findViewById(R.id.dialog_content)
        cancelBtn = findViewById(R.id.cancel_btn)
        confirmBtn = findViewById(R.id.confirm_btn)

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, so the
        // agreement title would do nothing when tapped.
        dialogContent.movementMethod = LinkMovementMethod()
        dialogContent.text = getPrivateText {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("type_key", 0)
            mContext.startActivity(intent)
        }

        cancelBtn.setOnClickListener {
            dismiss()
        }
        confirmBtn.setOnClickListener {
            toDo()
            dismiss()
        }
    }

    /**
     * Builds the prompt followed by the agreement title. Both spans run from 0 to the title's
     * length, so the whole title is tappable and coloured while the prompt before it stays plain.
     */
    fun getPrivateText(click: () -> Unit): SpannableStringBuilder {
        val preStr = SpannableStringBuilder()
        val privateStr = SpannableString("《会员协议》")
        privateStr.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    click()
                }
            },
            0,
            privateStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        privateStr.setSpan(
            ForegroundColorSpan(Color.parseColor("#807704")),
            0,
            privateStr.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        preStr.append("请确保您已阅读并同意").append(privateStr)
        return preStr
    }


}
