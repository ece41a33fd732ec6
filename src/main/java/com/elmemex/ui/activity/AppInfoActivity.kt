/*
 * Shows one text block with the app's name, package name, version name and long version code from
 * the PackageManager, and the channel from BaseConstant.
 */
package com.elmemex.ui.activity

import androidx.core.content.pm.PackageInfoCompat
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.PackageUtils
import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_app_info.*

/** Route /app/main/AppInfoActivity: the app's name, package, version and channel. */
class AppInfoActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_app_info

    override fun initView() {
        setTitleText("应用信息")
        // Flags 0 is enough because only the version fields are read; PackageInfoCompat gives the
        // long version code on every API level.
        val info = packageManager.getPackageInfo(packageName, 0)
        tv_info.text = "应用名称：${PackageUtils.getAppName(this)}\n包名：$packageName\n" +
                "版本：${info.versionName}（${PackageInfoCompat.getLongVersionCode(info)}）\n渠道：${BaseConstant.channel}"
    }
}
