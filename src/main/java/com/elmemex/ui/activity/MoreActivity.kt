/*
 * Runs the app's "more" screen, which covers login state, VIP status, a weather entry, logout,
 * account deletion and ads for non-VIP users. Login and account state live in SPUtil keys such as
 * "islogin", "userbean" and "username". onResume reads them on each return to redraw the header
 * and to show or hide the buttons, and deleteData clears them. Account deletion sends
 * "passport.unregister" through HttpUtils, and its callbacks pass an integer code through msg to
 * handler, which updates the UI. The weather entry needs GPS on, then location permission, before
 * it routes onward.
 */
package com.elmemex.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.View
import android.widget.Toast
import com.elmemex.ad.manager.AdController
import com.elmemex.ad.manager.GDT_AD
import com.elmemex.ad.manager.TT_AD
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtils
import com.elmemex.base.util.toast
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.bean.RegAndCheckCode
import com.elmemex.bean.UserBean
import com.elmemex.measure.R
import com.elmemex.ui.AboutUsActivity
import com.elmemex.ui.dialog.DialogDeleteUser
import com.elmemex.ui.dialog.DialogExitLogin
import com.elmemex.utils.GetDataUtils
import com.elmemex.utils.HttpUtils
import kotlinx.android.synthetic.main.activity_more.*
import java.util.TreeMap

class MoreActivity : BaseActivity() {
    /**
     * Both receive the activity at the start of initView; nothing else in this class uses them.
     */
    private val gdt = GDT_AD()
    private val tt = TT_AD()

    /**
     * Set only by onResume while logged in, to either the stored username or "用户" plus the account
     * id.
     */
    var displayName: String = ""


    override fun getLayoutId(): Int = R.layout.activity_more

    override fun initView() {
        gdt.activity = mContext
        tt.activity = mContext

        actionBar.visibility = View.GONE

        //登录
        tv_user_name.setOnClickListener {
            // Only "islogin" counts here, so a third-party flag alone still sends the user to
            // LoginActivity.
            if (!SPUtil.getInstance().getBoolean("islogin", false)) {
                IntentUtils.toActivity(mContext, LoginActivity::class.java)
            } else {
                exitLogin()
            }
        }
        iv_user_avatar.setOnClickListener {
            // Unlike the name click, either login flag counts here, so the avatar opens the logout
            // dialog even when only "isloginbythird" is true.
            if (SPUtil.getInstance().getBoolean("islogin", false) || SPUtil.getInstance()
                    .getBoolean("isloginbythird", false)
            ) {
                exitLogin()
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        }
        iv_setting_back.setOnClickListener { finish() }
        //会员
        rl_vip.setOnClickListener {
            if (GetDataUtils.isVip()) {
                Toast.makeText(mContext, "您已成为VIP", Toast.LENGTH_SHORT).show()
            } else {
                IntentUtils.toActivity(mContext, PayActivity::class.java)
            }
        }
        rl_version.setOnClickListener {
            startActivity(Intent(this, AboutUsActivity::class.java))
        }
        ll_haibayi.setOnClickListener {

            PermissionUtils.askPermission(
                this, "我们将向您申请定位权限，该功能需要此权限来获取当前位置信息，是否前往授权？",
                arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
            {

            }
        }
        ll_weather.setOnClickListener {
            // Set before the GPS check, so it stays set even when the click returns early.
            ForegroundObserver.hideAd = true
            // When GPS is off, isOpenGPS has already opened the location settings, and the user
            // must click again to continue.
            if (!isOpenGPS()) return@setOnClickListener

            PermissionUtils.askPermission(
                this, "我们将向您申请定位权限，该功能需要此权限来获取当前位置信息，是否前往授权？",
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
            )
            {
                jumpWeatherHome()
            }
        }
        //注销
        delete_user.setOnClickListener {
            if (SPUtil.getInstance().getBoolean("islogin")) {
                deleteUser()
            } else {
                ToastUtils.getInstance(this).showShortToast("未登录")
            }
        }

        //退出登录
        login_out.setOnClickListener {
            if (!SPUtil.getInstance().getBoolean("islogin", false)) {
                ToastUtils.getInstance(this).showShortToast("未登录")
            } else {
                exitLogin()
            }
        }
        // The ad slot is keyed by "list_page"; onResume later hides both containers for VIP users.
        adController = AdController.Builder(mContext, "list_page")
            .setContainer(ll_native_ad2)
            .setBannerContainer(bannerAd2)
            .create()
        adController?.show()
    }

    /**
     * gps是否打开
     * @return true 表示开着,false 表示关闭
     */
    fun isOpenGPS(): Boolean {
        // Only the GPS provider is checked, so network-only location still counts as off. In that
        // case it shows a toast, opens the system location settings with request code 101 and
        // returns false.
        val locationManager: LocationManager =
            getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gps: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        return if (gps) {
            true
        } else {
            toast(this, R.string.openLocation)
            startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 101)

            false
        }
    }

    private fun jumpWeatherHome() {
        // The loading view shown here is closed in onStop once the routed screen covers this one.
        showLoading()
        // The target is a route path string, not a class reference.
        IntentUtils.toActivity("/weather/main/WeatherActivity")
    }

    override fun onStop() {
        super.onStop()
        dismissLoading()
    }

    /***
     *退出登录dialog
     */
    private fun exitLogin() {
        // The dialog is shown before its listener is attached. Logout only clears local state and
        // resets the header; no server call is made.
        val dialog = DialogExitLogin()
        dialog.show(supportFragmentManager, "退出登录")
        dialog.setLoginListener(object : DialogExitLogin.DialogExitLoginListener {
            override fun yes() {
                deleteData()
                dialog.dismiss()
                Toast.makeText(mContext, "退出成功", Toast.LENGTH_SHORT).show()
                tv_user_name.text = "立即登录"
                tv_me_tip.text = "登录后享受更多服务"
                iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }


    /***
     * 注销
     */
    private fun deleteUser() {
        val dialog = DialogDeleteUser()
        dialog.show(supportFragmentManager, "注销")
        dialog.setZhuXiaoListener(object : DialogDeleteUser.DialogDeleteUserListener {
            override fun yes() {
                // If "userbean" is missing or unparsable, the exception is swallowed and the
                // request goes out with an empty id.
                var id = ""
                try {
                    val bean: UserBean = GsonUtils.parseObject(
                        SPUtil.getInstance().getString("userbean"),
                        UserBean::class.java
                    )
                    id = bean.data.id.toString()
                } catch (e: Exception) {
                }
                // TreeMap keeps the parameters ordered by key.
                val params: MutableMap<String, String> = TreeMap()
                params["id"] = id
                loadingDialog.setTitleText("注销中...")
                // handler dismisses this loading dialog for every result code.
                loadingDialog.show()
                // The callbacks touch no views. They only post a code through msg, so the UI work
                // runs in handler.
                HttpUtils.getData(
                    params,
                    "passport.unregister",
                    object : HttpUtils.RequestCallback {
                        override fun onSuccess(response: String) {
                            LogUtils.e("注销------------->" + response)
                            try {
                                // Only a reply whose msg is exactly "OK" clears the saved account
                                // and posts code 0. Any other parsed reply posts code 1.
                                val zhuxiao = GsonUtils.parseObject(
                                    response,
                                    RegAndCheckCode::class.java
                                )
                                if (zhuxiao.msg.equals("OK")) {
                                    deleteData()
                                    msg(0)
                                } else {
                                    msg(1)
                                }
                            } catch (e: Exception) {
                                msg(2)
                            }
                        }

                        override fun onFailure(msg: String?, e: Exception?) {
                            // The String parameter named msg has no invoke operator, so msg(1)
                            // still resolves to the activity's msg(Int).
                            msg(1)
                        }
                    }
                )
                // The confirm dialog closes right after the request is sent, without waiting for
                // the reply.
                dialog.dismiss()
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }

    /**
     * 删除保存的信息（账户，密码，vip）
     */
    private fun deleteData() {
        // All login, remember-me and VIP flags and all stored credentials are reset. The header
        // text is left for the caller to reset.
        SPUtil.getInstance().putBoolean("islogin", false)
        SPUtil.getInstance().putBoolean("iscode", false)
        SPUtil.getInstance().putBoolean("isrememberpwd", false)
        SPUtil.getInstance().putBoolean("isrememberuser", false)
        SPUtil.getInstance().putBoolean("isloginbythird", false)
        SPUtil.getInstance().putBoolean("isvip", false)
        SPUtil.getInstance().putString("openid", "")
        SPUtil.getInstance().putString("logintype", "")
        SPUtil.getInstance().putString("userbean", "")
        SPUtil.getInstance().putString("username", "")
        SPUtil.getInstance().putString("userpwd", "")
        SPUtil.getInstance().putString("othername", "")
        // Hides the deletion and logout buttons to match the logged-out state.
        gone(delete_user, login_out)
    }

    internal fun msg(num: Int) {
        // Message.obtain takes a pooled message, and only its what field carries the result code.
        val msg = Message.obtain()
        msg.what = num
        handler.sendMessage(msg)
    }

    /**
     * Runs on the main thread, since the Handler takes the looper of the thread that builds the
     * activity. Codes: 0 means unregistered, 1 means a failed or refused request, 2 means an
     * unreadable reply. Each code first closes the loading dialog.
     */
    var handler = Handler { msg ->
        loadingDialog.dismiss()
        when (msg.what) {
            0 -> {
                ToastUtils.getInstance(applicationContext).showShortToast("注销成功")
                tv_user_name.text = "立即登录"
                tv_me_tip.text = "登录后享受更多服务"
                iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)
            }
            1 -> ToastUtils.getInstance(applicationContext).showShortToast("注销失败")
            2 -> ToastUtils.getInstance(applicationContext).showShortToast("请求失败，请重试")
        }
        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a Handler built this way.
        false
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return, for example after LoginActivity closes, so the header always
        // reflects the stored flags.
        if (!SPUtil.getInstance().getBoolean("islogin", false)) {
            tv_user_name.text = "立即登录"
            tv_me_tip.text = "登录后享受更多服务"
            iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)

            gone(delete_user, login_out)
        } else {
            visible(delete_user, login_out)

            // A third-party login without a username is shown by account id, so id 42 displays
            // "用户42".
            if (SPUtil.getInstance().getString("username", "") == ""
                && SPUtil.getInstance().getBoolean("isloginbythird", false)
            ) {
                val bean: UserBean = GsonUtils.parseObject(
                    SPUtil.getInstance().getString("userbean"),
                    UserBean::class.java
                )
                displayName = "用户" + bean.data.id
            } else {
                displayName = SPUtil.getInstance().getString("username", "")
            }
            tv_user_name.text = displayName
            iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_2)
            if (!GetDataUtils.isVip()) {
                tv_me_tip.text = "开通VIP享受更多服务"
            } else {
                // Keeps the text before the last space of the expiry string, so "A B" becomes "A".
                // If there is no space, substring(0, -1) throws and datetime stays empty. The
                // level 13 check runs only after a successful cut and turns the text into "永久".
                var datetime = ""
                try {
                    datetime = GetDataUtils.vipExpireTime()
                        .substring(0, GetDataUtils.vipExpireTime()
                            .lastIndexOf(" "))
                    if (GetDataUtils.vipLevel() == 13) {
                        datetime = "永久"
                    }
                } catch (e: Exception) {

                }
                tv_me_tip.text = "会员到期时间: $datetime"
            }
        }

        // Ad visibility depends only on VIP status, not on whether the user is logged in.
        if (GetDataUtils.isVip()) {
            gone(bannerAd2, ll_native_ad2)
        } else {
            visible(bannerAd2, ll_native_ad2)
        }
    }


    /**
     * Null until initView builds it, which is why the call there uses the safe call operator.
     */
    private var adController: AdController? = null

    override fun isActionBar(): Boolean = true
}
