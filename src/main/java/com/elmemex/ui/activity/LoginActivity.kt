/*
 * Logs the user in. Once both fields are filled, the trimmed mobile and the MD5 of the password go
 * to passport.loginMobile through HttpUtils, and onReply reads the msg from the reply. Only "OK"
 * stores the user in SPUtil and closes the screen. Any other outcome toasts the server's msg, or a
 * generic text when none could be read, and leaves the form open.
 */
package com.elmemex.ui.activity

import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.MD5Utlis
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.toast
import com.elmemex.bean.RegAndCheckCode
import com.elmemex.measure.R
import com.elmemex.utils.HttpUtils
import kotlinx.android.synthetic.main.activity_login.*
import java.util.TreeMap

/** Mobile and password → passport.loginMobile; on "OK" the user is saved and the screen closes. */
class LoginActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initView() {
        setTitleText("登录")
        btn_login.setOnClickListener { login() }
    }

    private fun login() {
        val mobile = et_mobile.text.toString().trim()
        // Unlike the mobile, the password isn't trimmed, so leading or trailing spaces are part of
        // it.
        val pwd = et_password.text.toString()
        if (mobile.isEmpty() || pwd.isEmpty()) {
            toast(this, "请输入手机号和密码")
            return
        }
        val params: MutableMap<String, String> = TreeMap()
        params["mobile"] = mobile
        // The request carries MD5Utlis.md5 of the typed text under the password key.
        params["password"] = MD5Utlis.md5(pwd)
        showLoading()
        HttpUtils.getData(params, "passport.loginMobile", object : HttpUtils.RequestCallback {
            override fun onSuccess(response: String) {
                onReply(response, mobile, pwd)
            }

            override fun onFailure(msg: String?, e: Exception?) {
                onReply(null, mobile, pwd)
            }
        })
    }

    private fun onReply(response: String?, mobile: String, pwd: String) {
        dismissLoading()
        // Null when the reply is null or can't be parsed, which selects the generic toast below.
        val msg = try {
            GsonUtils.parseObject(response, RegAndCheckCode::class.java).msg
        } catch (e: Exception) {
            null
        }
        if (msg != "OK") {
            toast(this, msg ?: "请求失败，请重试")
            return
        }
        // The raw reply is stored under "userbean", the key PayUtils later parses to get the user
        // id for payments.
        SPUtil.getInstance().putString("userbean", response).putBoolean("islogin", true)
            .putString("username", mobile).putString("userpwd", pwd)
        finish()
    }
}
