/*
 * Builds the about screen, showing the app's version and name from package info. One row is shown
 * only for a single build channel. Tapping the icon five times opens a hidden page. Each remaining
 * row opens an in-app document, the feedback screen, or an external web page.
 */
package com.elmemex.ui

import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elmemex.base.BaseConstant
import com.elmemex.base.WebViewActivity
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.IntentUtils
import com.elmemex.base.util.PackageUtils
import com.elmemex.measure.R
import com.elmemex.ui.activity.FeedBackActivity

class AboutUsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about_us

    /**
     * Counts taps on the app icon for this activity instance. It is never reset, so only the fifth
     * tap triggers navigation, and taps six and later do nothing.
     */
    var counts: Int = 0

    override fun initView() {
        setTitleText("关于我们")
        findViewById<TextView>(R.id.appVersion).text = PackageUtils.getVersionName(this)
        findViewById<TextView>(R.id.appName).text = PackageUtils.getAppName(this)
        // The customer-service row is visible only when the channel string matches exactly.
        // Otherwise it is gone, so its click listener below cannot be reached.
        if (BaseConstant.channel == "_vivo") {
            visible(findViewById<RelativeLayout>(R.id.kefu))
        } else {
            gone(findViewById<RelativeLayout>(R.id.kefu))
        }
        // 点击图标五次打开应用信息页
        findViewById<ImageView>(R.id.iv_appIcon).setOnClickListener {
            counts++
            if (counts == 5) {
                // Fires on exactly the fifth tap, because the check is equality rather than at
                // least five.
                IntentUtils.toActivity("/app/main/AppInfoActivity")
            }
        }
        //协议
        findViewById<RelativeLayout>(R.id.xieyi).setOnClickListener {
            val intent = Intent(mContext, WebViewActivity::class.java)
            // Each document row sends a different integer under "type_key" (0, 1, 5 or 4), and
            // WebViewActivity uses that key to pick what it shows.
            intent.putExtra("type_key", 0)
            startActivity(intent)
        }
        //隐私
        findViewById<RelativeLayout>(R.id.yinsi).setOnClickListener {
            val intent = Intent(mContext, WebViewActivity::class.java)
            intent.putExtra("type_key", 1)
            startActivity(intent)
        }
        // 个人信息保护指引
        findViewById<RelativeLayout>(R.id.privacy_info_list).setOnClickListener {
            val intent = Intent(mContext, WebViewActivity::class.java)
            intent.putExtra("type_key", 5)
            startActivity(intent)
        }
        // SDK清单
        findViewById<RelativeLayout>(R.id.sdk_list).setOnClickListener {
            val intent = Intent(mContext, WebViewActivity::class.java)
            intent.putExtra("type_key", 4)
            startActivity(intent)
        }
        findViewById<RelativeLayout>(R.id.feedback).setOnClickListener {
            startActivity(Intent(this, FeedBackActivity::class.java))
        }
        findViewById<RelativeLayout>(R.id.kefu).setOnClickListener {
            // ACTION_VIEW with a web Uri hands the link to whatever external app handles it,
            // leaving this app.
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://support.example/webim/im.html?configId=YOUR_CONFIG_ID")
                )
            )
        }
        findViewById<TextView>(R.id.beian).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://beian.miit.gov.cn")))
        }
    }

    override fun isActionBar(): Boolean = true
}
