/*
 * Builds a "more" screen whose rows show a fixed up-to-date toast, open the about and feedback
 * screens, or route to the weather and house screens by path. Opening weather takes three steps in
 * order: isOpenGPS must report GPS on, then PermissionUtils.askPermission must grant fine
 * location, and then jumpWeatherHome runs. jumpWeatherHome shows a loading indicator, and onStop
 * dismisses it once this screen is no longer visible. An AdController built for "list_page" fills
 * the native and banner containers and is destroyed with the activity.
 */
package com.elmemex.ui

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.provider.Settings
import android.widget.FrameLayout
import android.widget.Toast
import com.elmemex.ad.manager.AdController
import com.elmemex.ad.manager.GDT_AD
import com.elmemex.ad.manager.TT_AD
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.baseclass.ForegroundObserver
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.ToastUtils
import com.elmemex.base.util.permission.PermissionUtils
import com.elmemex.base.util.toast
import com.elmemex.measure.R
import com.elmemex.ui.activity.FeedBackActivity
import kotlinx.android.synthetic.main.activity_other.*
import java.io.File

class OtherToolsActivity : BaseActivity() {
    private var loadVideoToast: Toast? = null

    private val dir: File by lazy { File(externalCacheDir, "apk") }

    private val gdt = GDT_AD()
    private val tt = TT_AD()
    private var gdtProportion = 1
    private var ttProportion = 1

    override fun getLayoutId(): Int = R.layout.activity_other

    override fun isActionBar(): Boolean = true

    override fun initView() {
        setTitleText(R.string.more)

        gdt.activity = this
        tt.activity = this

        rl_mine_update.setOnClickListener {
            ToastUtils.getInstance(this).showShortToast("当前为最新版本")
        }

        rl_about_us.setOnClickListener {
            IntentUtils.toActivity(this, AboutUsActivity::class.java)
        }

        rl_mine_feedback.setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
        }

        ll_weather.setOnClickListener {
            // The flag is set before the GPS check, so it stays set even when the tap stops at the
            // GPS prompt.
            ForegroundObserver.hideAd = true
            // When GPS is off, isOpenGPS has already shown the toast and opened location settings,
            // so the handler only needs to return.
            if (!isOpenGPS())
                return@setOnClickListener

            PermissionUtils.askPermission(
                this, "我们将向您申请定位权限，该功能需要此权限来获取当前位置信息，是否前往授权？",
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            ) {
                jumpWeatherHome()
            }
        }
        ll_house.setOnClickListener {
            IntentUtils.toActivity("/house/main/HomeActivity")
        }
        adController = AdController.Builder(this, "list_page")
            .setContainer(findViewById<FrameLayout>(R.id.ll_native_ad))
            .setBannerContainer(findViewById<FrameLayout>(R.id.bannerAd))
            .create()
        adController?.show()
    }


    internal fun jumpWeatherHome() {
        showLoading()
        IntentUtils.toActivity("/weather/main/WeatherActivity")
    }

    override fun onStop() {
        super.onStop()
        dismissLoading()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 2 leads anywhere, and only when the first result is granted; an empty
        // grantResults array, as from a cancelled request, does nothing.
        when (requestCode) {
            2 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    jumpWeatherHome()
                }
            }
        }
    }

    /**
     * 判断GPS是否打开，如果打开则返回true，反之返回false
     * @return true 表示开启
     */
    fun isOpenGPS(): Boolean {
        val locationManager = getSystemService(Service.LOCATION_SERVICE) as LocationManager
        val gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (gps) {
            return true
        }
        toast(this, R.string.openLocation)
        // Because false is returned right after launching settings, this tap ends here, and the
        // weather flow starts only on a later tap once GPS is on.
        startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 101)
        return false
    }

    /**
     * This is null until initView builds it, and the safe calls keep onDestroy from failing if
     * that never happened.
     */
    private var adController: AdController? = null

    override fun onDestroy() {
        super.onDestroy()
        adController?.destroy()
    }

}
