/*
 * Sends feedback: blank text is rejected with a toast, and otherwise the text goes through
 * HttpUtils under passport.feedback with the loading indicator showing. Both callback paths end in
 * onReply, which hides the indicator and either closes the screen on an "OK" msg or asks the user
 * to retry.
 */
package com.elmemex.ui.activity

import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.toast
import com.elmemex.bean.RegAndCheckCode
import com.elmemex.measure.R
import com.elmemex.utils.HttpUtils
import kotlinx.android.synthetic.main.activity_feedback.*
import java.util.TreeMap

/** Sends the user's text to the account server (passport.feedback). */
class FeedBackActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_feedback

    override fun initView() {
        setTitleText("意见反馈")
        btn_send.setOnClickListener { send() }
    }

    private fun send() {
        val content = et_content.text.toString().trim()
        if (content.isEmpty()) {
            toast(this, "请输入反馈内容")
            return
        }
        // The keys stay sorted in a TreeMap. HttpUtils copies them into its own map and adds the
        // method field.
        val params: MutableMap<String, String> = TreeMap()
        params["content"] = content
        showLoading()
        HttpUtils.getData(params, "passport.feedback", object : HttpUtils.RequestCallback {
            override fun onSuccess(response: String) {
                onReply(response)
            }

            override fun onFailure(msg: String?, e: Exception?) {
                // A failure passes null, which onReply treats like any reply it cannot read.
                onReply(null)
            }
        })
    }

    private fun onReply(response: String?) {
        dismissLoading()
        // A null reply, a parse error or a null result all land in the catch or a non-"OK" msg, so
        // each counts as a failed submission.
        val ok = try {
            GsonUtils.parseObject(response, RegAndCheckCode::class.java).msg == "OK"
        } catch (e: Exception) {
            false
        }
        if (ok) {
            toast(this, "提交成功，感谢您的反馈")
            finish()
        } else {
            toast(this, "提交失败，请重试")
        }
    }
}
