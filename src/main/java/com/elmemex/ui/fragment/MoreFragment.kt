/*
 * The fragment is the account screen: it draws login and VIP state from flags in SPUtil
 * preferences, opens login, pay, about and weather screens, and shows list-page ads only to
 * non-VIP users. initView wires every click handler once, reads incentive-video ad percentages and
 * starts the AdController; onResume redraws the header from the stored flags each time the screen
 * returns. Logout and unregister each go through a confirm dialog, and deleteData is the shared
 * step that clears stored login state. Unregister sends a "passport.unregister" request whose
 * callbacks report through msg() to handler, which closes the loading dialog and updates the
 * views.
 */
package com.elmemex.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.elmemex.ad.manager.AdController
import com.elmemex.ad.manager.GDT_AD
import com.elmemex.ad.manager.TT_AD
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.bean.ad.AD
import com.elmemex.base.bean.ad.StatusBean
import com.elmemex.base.bean.ad.TypeBean
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.LogUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtils
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.base.util.toast
import com.elmemex.bean.RegAndCheckCode
import com.elmemex.bean.UserBean
import com.elmemex.measure.R
import com.elmemex.ui.AboutUsActivity
import com.elmemex.ui.activity.LoginActivity
import com.elmemex.ui.activity.PayActivity
import com.elmemex.ui.dialog.DialogDeleteUser
import com.elmemex.ui.dialog.DialogExitLogin
import com.elmemex.utils.GetDataUtils
import com.elmemex.utils.HttpUtils

import java.io.File
import java.util.TreeMap

/**
 * 我的
 */
class MoreFragment : BaseFragment() {
    /**
     * Null until initView builds it.
     */
    private var adController: AdController? = null
    private var loadVideoToast: Toast? = null
    /**
     * Resolved lazily, so the fragment must already have a context on first access.
     */
    private val dir: File by lazy { File(context?.externalCacheDir, "apk") }

    // AD
    private var gdtProportion = 1
    /**
     * Both proportions start at 1 and keep that value unless loadVideo finds a matching origin
     * with a numeric percent.
     */
    private var ttProportion = 1
    /**
     * Both ad helpers get the host activity in initView before anything else uses them.
     */
    private val gdt = GDT_AD()
    private val tt = TT_AD()
    override fun getLayoutId(): Int {
        return R.layout.activity_more
    }

    override fun initView() {
        // The row is hidden here, but its click handler below is still attached.
        requireView().findViewById<LinearLayout>(R.id.ll_haibayi).visibility = View.GONE
        gdt.setActivity(context as Activity?)
        tt.setActivity(context as Activity?)
        requireView().findViewById<TextView>(R.id.tv_user_name).setOnClickListener {
            // The name text checks only "islogin", while the avatar below also treats
            // "isloginbythird" as logged in.
            if (!SPUtil.getInstance().getBoolean("islogin", false)) {
                IntentUtils.toActivity(context, LoginActivity::class.java)
            } else {
                exitLogin()
            }
        }
        requireView().findViewById<ImageView>(R.id.iv_user_avatar).setOnClickListener {
            if (!SPUtil.getInstance().getBoolean("islogin", false) && !SPUtil.getInstance().getBoolean("isloginbythird", false)) {
                startActivity(Intent(context, LoginActivity::class.java))
            } else {
                exitLogin()
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_vip).setOnClickListener {
            if (GetDataUtils.isVip()) {
                Toast.makeText(context, "您已成为VIP", Toast.LENGTH_SHORT).show()
            } else {
                IntentUtils.toActivity(context, PayActivity::class.java)
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.rl_version).setOnClickListener {
            startActivity(Intent(context, AboutUsActivity::class.java))
        }
        requireView().findViewById<LinearLayout>(R.id.ll_haibayi).setOnClickListener {
            PermissionUtils.askPermission(mActivity, "我们将向您申请定位权限，该功能需要此权限来获取当前位置信息，是否前往授权？", Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION) {
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_weather).setOnClickListener {
            // The flag is set on every tap, before the GPS check, so it is set even when the tap
            // goes no further.
            ForegroundObserver.hideAd = true
            // When GPS is off, isOpenGPS has already sent the user to settings, so the user must
            // tap again after enabling it.
            if (!isOpenGPS()) {
                return@setOnClickListener
            } else {
                PermissionUtils.askPermission(mActivity, "我们将向您申请定位权限，该功能需要此权限来获取当前位置信息，是否前往授权？", Manifest.permission.ACCESS_FINE_LOCATION) {
                    jumpWeatherHome()
                }
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.delete_user).setOnClickListener {
            if (SPUtil.getInstance().getBoolean("islogin")) {
                deleteUser()
            } else {
                ToastUtils.getInstance(context).showShortToast("未登录")
            }
        }
        requireView().findViewById<RelativeLayout>(R.id.login_out).setOnClickListener {
            if (SPUtil.getInstance().getBoolean("islogin", false) || SPUtil.getInstance().getBoolean("isloginbythird", false)) {
                exitLogin()
            } else {
                ToastUtils.getInstance(context).showShortToast("未登录")
            }
        }
        // Reads the incentive-video percentages before the ad controller is built.
        refreshSeeAdVideoButton()

        // The same two containers are shown or hidden by VIP state in onResume.
        adController = AdController.Builder(context as Activity, "list_page").setContainer(requireView().findViewById<FrameLayout>(R.id.ll_native_ad2))
            .setBannerContainer(requireView().findViewById<FrameLayout>(R.id.bannerAd2)).create()
        adController?.show()
    }

    fun isOpenGPS(): Boolean {
        // The fragment must be attached: a null activity makes this cast throw.
        val locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        //判断GPS是否正常启动
        return if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            true
        } else {
            toast(R.string.openLocation)
            // The location settings screen opens with request code 101, and the method returns
            // false at once without waiting for a result.
            startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 101)
            false
        }
    }

    internal fun jumpWeatherHome() {
        // The loading view stays up until onStop, which runs once the routed screen covers this
        // one.
        showLoading()
        IntentUtils.toActivity("/weather/main/WeatherActivity")
    }

    override fun onStop() {
        super.onStop()
        dismissLoading()
    }

    /**
     * Filled in by onResume when a user is logged in.
     */
    var displayName = ""

    /**
     * 退出登录
     */
    private fun exitLogin() {
        val dialog = DialogExitLogin()
        dialog.show(childFragmentManager, "退出登录")
        // The listener is attached after show(); the dialog invokes it only when the user answers.
        dialog.setLoginListener(object : DialogExitLogin.DialogExitLoginListener {
            override fun yes() {
                deleteData()
                dialog.dismiss()
                Toast.makeText(context, "退出成功", Toast.LENGTH_SHORT).show()
                // Resets the header to the logged-out look, the same texts and icon that onResume
                // and handler code 0 use.
                requireView().findViewById<TextView>(R.id.tv_user_name).text = "立即登录"
                requireView().findViewById<TextView>(R.id.tv_me_tip).text = "登录后享受更多服务"
                requireView().findViewById<ImageView>(R.id.iv_user_avatar).setImageResource(R.mipmap.icon_user_avatar_1)
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }

    private fun deleteUser() {
        val dialog = DialogDeleteUser()
        dialog.show(childFragmentManager, "注销")
        dialog.setZhuXiaoListener(object : DialogDeleteUser.DialogDeleteUserListener {
            override fun yes() {
                // If "userbean" is missing or fails to parse, the exception is swallowed and the
                // request is sent with an empty id.
                var id = ""
                try {
                    id = GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean::class.java).data.id.toString()
                } catch (e: Exception) {
                }
                val params: MutableMap<String?, String?> = TreeMap()
                params["id"] = id
                loadingDialog.setTitleText("注销中...")
                loadingDialog.show()
                HttpUtils.getData(params, "passport.unregister", object : HttpUtils.RequestCallback {
                    override fun onSuccess(response: String) {
                        LogUtils.e("注销------------->$response")
                        try {
                            val base = GsonUtils.parseObject(response, RegAndCheckCode::class.java)
                            // Only an exact "OK" msg counts as success (code 0); any other msg
                            // gives code 1, and a parse failure gives code 2.
                            if (base.msg.equals("OK")) {
                                deleteData()
                                msg(0)
                            } else {
                                msg(1)
                            }
                        } catch (e: Exception) {
                            msg(2)
                        }
                    }

                    // The parameter named msg shadows the method, so the qualified call is needed
                    // to reach msg(Int).
                    override fun onFailure(msg: String?, e: Exception?) {
                        this@MoreFragment.msg(1)
                    }
                })
                // The confirm dialog closes as soon as the request is sent; the loading dialog
                // stays open until handler receives a code.
                dialog.dismiss()
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }

    //    清空数据
    internal fun deleteData() {
        // Clears every login-related key, so both onResume and the click handlers then treat the
        // user as logged out.
        SPUtil.getInstance().putBoolean("islogin", false)
        SPUtil.getInstance().putBoolean("iscode", false)
        SPUtil.getInstance().putBoolean("isrememberpwd", false) // 是否自动登录
        SPUtil.getInstance().putBoolean("isrememberuser", false) //  是否记住账户
        SPUtil.getInstance().putBoolean("isloginbythird", false) // 是否是第三方登录
        SPUtil.getInstance().putBoolean("isvip", false) // 是否是VIP
        SPUtil.getInstance().putString("openid", "") // 第三方登录id
        SPUtil.getInstance().putString("logintype", "") // 保存登录方式类型
        SPUtil.getInstance().putString("userbean", "") // 保存登录对象
        SPUtil.getInstance().putString("username", "") // 保存登录用户名
        SPUtil.getInstance().putString("userpwd", "") // 保存登录密码
        SPUtil.getInstance().putString("othername", "") // 保存第三方账号
        // Needs a live view because of requireView(); it does not reset the name or tip texts,
        // which callers do themselves.
        gone(requireView().findViewById<RelativeLayout>(R.id.delete_user), requireView().findViewById<RelativeLayout>(R.id.login_out))
    }

    /**
     * Built when the fragment is constructed, so it runs on that thread's looper; the HTTP
     * callbacks post here through msg() for their view updates. Codes: 0 unregistered, 1 request
     * failed or refused, 2 response could not be parsed. Every code first closes the loading dialog.
     */
    var handler = Handler(Handler.Callback { msg ->
        loadingDialog.dismiss()
        when (msg.what) {
            0 -> {
                ToastUtils.getInstance(context).showShortToast("注销成功")
                requireView().findViewById<TextView>(R.id.tv_user_name).text = "立即登录"
                requireView().findViewById<TextView>(R.id.tv_me_tip).text = "登录后享受更多服务"
                requireView().findViewById<ImageView>(R.id.iv_user_avatar).setImageResource(R.mipmap.icon_user_avatar_1)
            }
            1 -> ToastUtils.getInstance(context).showShortToast("注销失败")
            2 -> ToastUtils.getInstance(context).showShortToast("请求失败，请重试")
        }
        // Returning false lets Handler.handleMessage run after this callback as well.
        false
    })

    internal fun msg(number: Int) {
        // obtain() takes a Message from the shared pool rather than allocating a new one each
        // call.
        val msg = Message.obtain()
        msg.what = number
        handler.sendMessage(msg)
    }

    private fun refreshSeeAdVideoButton() {
        val typeBean = SPUtil.getInstance().getString("setting_page")
        if (typeBean != null) {
            // The parse result may be null, and then no proportion is changed.
            val bean = GsonUtils.parseObject(typeBean, TypeBean::class.java)
            bean?.let {
                loadVideo(bean.incentive_video)
            }
        }
    }

    private fun loadVideo(statusBean: StatusBean?) {
        // Returns unless status is true; a null statusBean counts as disabled, which makes the
        // later !! safe to reach.
        val enabled = statusBean?.status == true
        if (!enabled) return
        val origins = statusBean!!.ad_origin.split("_").toTypedArray()
        val percents = statusBean.ad_percent.split("_").toTypedArray()
        // Origins and percents are paired by position, e.g. ad_origin "toutiao_gdt" with
        // ad_percent "30_70" gives ttProportion 30 and gdtProportion 70; if the counts differ,
        // both keep their old values.
        if (origins.size != percents.size) return
        for ((index, origin) in origins.withIndex()) {
            if (origin == AD.AdOrigin.toutiao.name) {
                try {
                    // A non-numeric percent is ignored and the previous proportion is kept.
                    ttProportion = percents[index].toInt()
                } catch (e: Exception) {
                }
            } else if (origin == AD.AdOrigin.gdt.name) {
                try {
                    gdtProportion = percents[index].toInt()
                } catch (e: Exception) {
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The header branch checks only "islogin", so a user with just "isloginbythird" set sees
        // the logged-out header.
        if (!SPUtil.getInstance().getBoolean("islogin", false)) {
            requireView().findViewById<TextView>(R.id.tv_user_name).text = "立即登录"
            requireView().findViewById<TextView>(R.id.tv_me_tip).text = "登录后享受更多服务"
            requireView().findViewById<ImageView>(R.id.iv_user_avatar).setImageResource(R.mipmap.icon_user_avatar_1)
            gone(requireView().findViewById<RelativeLayout>(R.id.delete_user), requireView().findViewById<RelativeLayout>(R.id.login_out))
        } else {
            visible(requireView().findViewById<RelativeLayout>(R.id.delete_user), requireView().findViewById<RelativeLayout>(R.id.login_out))
            // An empty username with a third-party login shows "用户" plus the stored user id, e.g.
            // id 42 gives "用户42"; otherwise the stored username is shown as is.
            displayName = if (SPUtil.getInstance().getString("username", "") == "" && SPUtil.getInstance().getBoolean("isloginbythird", false)) {
                "用户" + GsonUtils.parseObject(SPUtil.getInstance().getString("userbean"), UserBean::class.java).data.id
            } else {
                SPUtil.getInstance().getString("username", "")
            }
            requireView().findViewById<TextView>(R.id.tv_user_name).text = displayName
            requireView().findViewById<ImageView>(R.id.iv_user_avatar).setImageResource(R.mipmap.icon_user_avatar_2)
            if (!GetDataUtils.isVip()) {
                requireView().findViewById<TextView>(R.id.tv_me_tip).text = "开通VIP享受更多服务"
            } else {
                var time = ""
                try {
                    // Keeps the text before the last space of the expiry value. If there is no
                    // space, substring(0, -1) throws, time stays empty and the level check is
                    // skipped.
                    time = GetDataUtils.vipExpireTime().substring(0, GetDataUtils.vipExpireTime().lastIndexOf(" "))
                    try {
                        // Level 13 replaces the date with "永久".
                        if (GetDataUtils.vipLevel() == 13) {
                            time = "永久"
                        }
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {
                }
                requireView().findViewById<TextView>(R.id.tv_me_tip).text = "会员到期时间: $time"
            }
        }
        // Uses the same VIP test as the tip text, so VIP users never see the banner or native ad
        // containers.
        if (GetDataUtils.isVip()) {
            gone(requireView().findViewById<FrameLayout>(R.id.bannerAd2), requireView().findViewById<FrameLayout>(R.id.ll_native_ad2))
        } else {
            visible(requireView().findViewById<FrameLayout>(R.id.bannerAd2), requireView().findViewById<FrameLayout>(R.id.ll_native_ad2))
        }
    }
}
