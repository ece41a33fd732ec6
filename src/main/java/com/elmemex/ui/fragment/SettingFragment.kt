/*
 * Builds the settings screen: it shows the user's login and VIP state, sends taps to the login,
 * logout, payment, about, feedback, web page, weather and house screens, and shows ads. Login
 * state lives in SPUtil under keys such as "islogin", "isloginbythird", "username", "othername"
 * and "userbean". exitLogin clears these keys and updates the header directly. onResume reads them
 * again, so changes made in other activities show on return. The AdController is built in initView
 * and destroyed in onDestroy. The weather path checks GPS first, then asks for the location
 * permission, then shows a loading view that onStop dismisses.
 */
package com.elmemex.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.text.TextUtils
import android.widget.Toast
import com.elmemex.ad.manager.AdController
import com.elmemex.ad.manager.GDT_AD
import com.elmemex.ad.manager.TT_AD
import com.elmemex.base.WebViewActivity
import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.GsonUtils
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.SPUtil
import com.elmemex.base.util.ToastUtils
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.base.util.toast
import com.elmemex.bean.UserBean
import com.elmemex.measure.R
import com.elmemex.ui.AboutUsActivity
import com.elmemex.ui.activity.FeedBackActivity
import com.elmemex.ui.activity.LoginActivity
import com.elmemex.ui.activity.PayActivity
import com.elmemex.ui.dialog.DialogExitLogin
import com.elmemex.utils.GetDataUtils
import kotlinx.android.synthetic.main.frag_setting_rule.*
import java.io.File

class SettingFragment : BaseFragment() {

    private var loadVideoToast: Toast? = null//广告提示Toast

    /**
     * Lazy, so the context is only read on first access rather than at construction.
     */
    private val dir: File by lazy { File(context?.externalCacheDir, "apk") }

    private var gdtProportion = 1

    private var ttProportion = 1

    /**
     * The ad helpers are created with the fragment but are bound to the hosting activity only in
     * initView.
     */
    private val gdt = GDT_AD()

    private val tt = TT_AD()

    private var adController: AdController? = null

    override fun getLayoutId(): Int {
        return R.layout.frag_setting_rule
    }

    override fun initView() {
        // Casting context to Activity assumes the fragment is hosted directly by an Activity.
        gdt.setActivity(context as Activity?)

        tt.setActivity(context as Activity?)

        // Hides the upgrade entry for VIP users; onResume repeats this check so the entry updates
        // after returning from PayActivity.
        if (GetDataUtils.isVip()){
            iv_me_top.gone()
        }else {
            iv_me_top.visible()
        }
        // Only "islogin" is checked here, whereas the avatar handler also accepts
        // "isloginbythird".
        tv_user_name.setOnClickListener {
            if (!SPUtil.getInstance().getBoolean(
                    "islogin",
                    false
                )
            ) {
                //未登录，跳转登录
                IntentUtils.toActivity(context, LoginActivity::class.java)
            } else {
                //已经登录跳转退出登录
                exitLogin()
            }
        }
        // When neither login flag is set, tapping the avatar does nothing.
        iv_user_avatar.setOnClickListener {
            if (SPUtil.getInstance().getBoolean(
                    "islogin",
                    false
                ) || SPUtil.getInstance().getBoolean(
                    "isloginbythird",
                    false
                )
            ) {
                exitLogin()
            }
        }
        iv_me_top.setOnClickListener {
            IntentUtils.toActivity(context, PayActivity::class.java)
        }
        rl_mine_update.setOnClickListener {
            ToastUtils.getInstance(context).showShortToast("当前为最新版本")
        }

        rl_about_us.setOnClickListener {
            IntentUtils.toActivity(context, AboutUsActivity::class.java)
        }
        rl_mine_feedback.setOnClickListener {
            val intent = Intent(context, FeedBackActivity::class.java)
            startActivity(intent)
        }
        rl_mine_fuwu.setOnClickListener {
            // The value of "type_key" (0 here, 1 below) selects which page WebViewActivity loads.
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("type_key", 0)
            startActivity(intent)
        }
        rl_mine_yinsi.setOnClickListener {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("type_key", 1)
            startActivity(intent)
        }
        ll_weather.setOnClickListener {
            //点天气不显示广告
            ForegroundObserver.hideAd = true
            // When GPS is off, isOpenGPS has already opened the location settings, so the click
            // ends here and the user must tap again.
            if (isOpenGPS()) {
                // The lambda runs only after the permission is granted.
                PermissionUtils.askPermission(
                    mActivity,
                    "我们将向您申请定位权限，该功能需要此权限来获取当前位置信息，是否前往授权？",
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    {
                        jumpWeatherHome()
                    }
                )
            }else{
                return@setOnClickListener
            }
        }
        ll_house.setOnClickListener{
            // Navigates by route string, not by class, so this screen does not reference the house
            // module's classes.
            IntentUtils.toActivity("/house/main/HomeActivity")
        }

        // Uses the "list_page" placement with both a native and a banner container; it runs after
        // the views exist, and the controller is released in onDestroy.
        adController = AdController.Builder(context as Activity,"list_page").setContainer(ll_native_ad).setBannerContainer(bannerAd).create()
        adController?.show()
    }

    /**
     * Filled in onResume from the stored login data.
     */
    var displayName = ""

    private fun exitLogin() {
        // The listener is attached right after show(), which is still before the user can press a
        // button.
        val dialog = DialogExitLogin()
        dialog.show(childFragmentManager, "退出登录")
        dialog.setLoginListener(object : DialogExitLogin.DialogExitLoginListener {
            // Confirming resets every stored login, VIP and credential value, then sets the header
            // to the logged-out state right away, because onResume does not run when only a dialog
            // closes.
            override fun yes() {
                /*
                     * 是否登陆
                     */
                SPUtil.getInstance().putBoolean(
                    "islogin",
                    false
                )
                SPUtil.getInstance().putBoolean(
                    "iscode",
                    false
                )
                /*
                 * 是否记住密码
                 */
                SPUtil.getInstance().putBoolean(
                    "isrememberpwd",
                    false
                )
                /*
                 * 是否记住用户名
                 */
                SPUtil.getInstance().putBoolean(
                    "isrememberuser",
                    false
                )
                /*
                 * 是否第三方登录
                 */
                SPUtil.getInstance().putBoolean(
                    "isloginbythird",
                    false
                )
                SPUtil.getInstance().putBoolean(
                    "isvip",
                    false
                )
                //openid
                SPUtil.getInstance().putString("openid", "")
                //登录类型
                SPUtil.getInstance().putString("logintype", "")
                //个人信息
                SPUtil.getInstance().putString("userbean", "")
                //用户名
                SPUtil.getInstance().putString("username", "")
                //密码
                SPUtil.getInstance().putString("userpwd", "")
                //昵称
                SPUtil.getInstance().putString("othername", "")
                dialog.dismiss()
                Toast.makeText(mActivity, "退出成功", Toast.LENGTH_SHORT).show()
                tv_user_name.text = "立即登录"
                tv_me_tip.text = "登录后享受更多服务"
                iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)
                // The upgrade entry is shown again because the user no longer counts as logged in.
                iv_me_top.visible()
            }

            override fun no() {
                dialog.dismiss()
            }
        })
    }

    internal fun jumpWeatherHome() {
        // The loading view stays up while the weather screen opens; onStop dismisses it once that
        // screen covers this fragment.
        showLoading()
        IntentUtils.toActivity("/weather/main/WeatherActivity")
    }

    override fun onStop() {
        super.onStop()
        dismissLoading()
    }

    fun isActionBar(): Boolean {
        return true
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 2 is handled; if its first result is granted, the weather screen
        // opens.
        when (requestCode) {
            2 -> {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限授予成功，进入天气页
                    jumpWeatherHome()
                    return
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        adController?.destroy()
    }

    fun isOpenGPS(): Boolean {
        // The null-safe call yields null when the fragment is detached, and the cast to
        // LocationManager then throws.
        val locationManager = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 判断GPS模块是否开启，如果没有则跳转到设置页
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true
        }
        toast(this,R.string.openLocation)
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        startActivityForResult(intent, 101)
        return false
    }

    override fun onResume() {
        super.onResume()
        // Not logged in: show the default prompt and avatar, without touching displayName.
        if (!SPUtil.getInstance().getBoolean(
                "islogin",
                false
            )
        ) {
            tv_user_name.text = "立即登录"
                tv_me_tip.text = "登录后享受更多服务"
                iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_1)
        } else {
            //登录的情况
            if (SPUtil.getInstance().getString("username", "") == "" && SPUtil.getInstance().getBoolean(
                    "isloginbythird",
                    false
                )) {
                    val name =
                        SPUtil.getInstance().getString("othername", "")
                    if (TextUtils.isEmpty(name)) {
                        val beanStr =
                            SPUtil.getInstance().getString("userbean")
                        val bean =
                            GsonUtils.parseObject(beanStr, UserBean::class.java)
                        displayName = "用户" + bean.data.id
                    } else {
                        displayName = name
                    }
                } else {
                    displayName = SPUtil.getInstance().getString("username", "")
                }
                tv_user_name.text = displayName
                iv_user_avatar.setImageResource(R.mipmap.icon_user_avatar_2)

            //展示是不是会员
            if (!GetDataUtils.isVip()) {
                tv_me_tip.text = "开通VIP享受更多服务"
            } else {
                var time = ""
                try {
                    // Level 13 shows the permanent label. Otherwise the expiry string is cut
                    // before its last space, e.g. "A B" gives "A". With no space, lastIndexOf
                    // returns -1, substring throws, and time stays empty.
                    time = if (GetDataUtils.vipLevel() == 13){
                        "永久"
                    }else{
                        val dateBefore = GetDataUtils.vipExpireTime()
                        val dateAfter = GetDataUtils.vipExpireTime()
                        dateBefore.substring(0, dateAfter.lastIndexOf(" "))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                tv_me_tip.text = "会员到期时间$time"
            }
        }
        // Repeats the VIP check from initView so the upgrade entry matches the current state on
        // every resume.
        if (GetDataUtils.isVip()) {
            iv_me_top.gone()
        } else {
            iv_me_top.visible()
        }
    }
}
