/*
 * Covers login, plan purchase and the agreement web pages in LoginActivity, PayActivity and
 * WebViewActivity. Network calls are answered by the TestServer instance created per test object,
 * and login results are checked through the SPUtil keys they write. pay() walks one purchase
 * attempt: the agreement box or ConfirmPaymentDialog, the WebView URL carrying plan code and pay
 * type, eight seconds of main-looper time, and the completion AlertDialog. After that, the VIP
 * state the server holds for the user decides between the failure and success toasts.
 */
package com.elmemex.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elmemex.TestServer
import com.elmemex.base.WebViewActivity
import com.elmemex.base.util.SPUtil
import com.elmemex.measure.R
import com.elmemex.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.elmemex.ui.dialog.ConfirmPaymentDialog
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val stub = TestServer.use()
    private val sp = SPUtil.getInstance()

    private fun login(mobile: String, pwd: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_mobile)!!.setText(mobile)
        activity.findViewById<EditText>(R.id.et_password)!!.setText(pwd)
        activity.findViewById<TextView>(R.id.btn_login)!!.performClick()
        return activity
    }

    @Test
    fun loginSavesTheUser() {
        // An empty password only shows a prompt toast: the activity stays and nothing is saved as
        // logged in.
        login("13800000001", "").also { assertFalse(it.isFinishing) }
        assertEquals("请输入手机号和密码", ShadowToast.getTextOfLatestToast())
        assertFalse(sp.getBoolean("islogin"))

        val activity = login("13800000001", "secret")
        // Login finishes the activity once the server answers, so the saved keys are checked only
        // after that.
        waitFor { activity.isFinishing }
        assertTrue(sp.getBoolean("islogin"))
        assertEquals("13800000001", sp.getString("username"))
        assertEquals("secret", sp.getString("userpwd"))
        assertTrue(sp.getString("userbean").contains("\"msg\":\"OK\""))
    }

    /** Buys the selected plan; with the agreement unticked, through ConfirmPaymentDialog. */
    private fun pay(agreed: Boolean): PayActivity {
        val pay = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        // Ticking the agreement box lets the buy button go straight to payment. Left unticked, the
        // confirm button of ConfirmPaymentDialog has to be pressed.
        if (agreed) pay.findViewById<android.view.View>(R.id.smooth_check_box)!!.performClick()
        pay.findViewById<TextView>(R.id.tv_btn_buy)!!.performClick()
        if (!agreed) (ShadowDialog.getLatestDialog() as ConfirmPaymentDialog).findViewById<TextView>(R.id.confirm_btn)!!.performClick()
        // The activity adds a WebView as the first child of the web container. Its URL must carry
        // plan VIP13 and pay type ALI.
        val page = shadowOf(pay.findViewById<LinearLayout>(R.id.web)!!.getChildAt(0) as WebView).lastLoadedUrl
        assertTrue(page, page.contains("code=VIP13") && page.contains("type=ALI"))
        // Advancing the looper clock eight seconds lets the delayed completion dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        val done = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("是否完成支付？", shadowOf(done).message)
        // Answering yes makes the activity ask the server whether the user is now VIP.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        return pay
    }

    @Test
    fun purchaseSucceedsOnlyOnceTheServerMadeTheUserVip() {
        val login = login("13800000002", "pw")
        waitFor { login.isFinishing }
        Robolectric.buildActivity(PayActivity::class.java).setup().get().apply {
            // Choosing the other pay type while its app package is missing only toasts. The
            // package installed next lets the following pay() calls go through with type ALI.
            findViewById<android.view.View>(R.id.ck_wechat_pay)!!.performClick()
            findViewById<android.view.View>(R.id.smooth_check_box)!!.performClick()
            findViewById<TextView>(R.id.tv_btn_buy)!!.performClick()
        }
        assertEquals("微信未安装", ShadowToast.getTextOfLatestToast())
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })

        val unpaid = pay(agreed = false)
        // The server has not made this user VIP, so the attempt fails and the screen stays open.
        waitFor { ShadowToast.getTextOfLatestToast() == "支付失败" }
        assertFalse(unpaid.isFinishing)

        // The last completion dialog is kept. A screen left through iv_back before its eight
        // seconds pass must not add a new one.
        val asked = ShadowAlertDialog.getLatestAlertDialog()
        val left = Robolectric.buildActivity(PayActivity::class.java).setup().get()
        left.findViewById<android.view.View>(R.id.smooth_check_box)!!.performClick()
        left.findViewById<TextView>(R.id.tv_btn_buy)!!.performClick()
        left.findViewById<android.view.View>(R.id.iv_back)!!.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8))
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog())

        // Once the server holds level 13 for the user, the same flow ends in success and the
        // activity finishes.
        stub.setVip("mobile:13800000002", 13, "")
        val paid = pay(agreed = true)
        waitFor { ShadowToast.getTextOfLatestToast() == "支付成功" }
        assertTrue(paid.isFinishing)
    }

    @Test
    fun exactlyOnePlanStaysSelected() {
        val list = Robolectric.buildActivity(PayActivity::class.java).setup().get()
            .findViewById<RecyclerView>(R.id.recyclerView)!!
        // Clicks the third plan; the idle lets the list rebind before the icons are read.
        list.getChildAt(2).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val icons = (0 until list.childCount).map {
            shadowOf(list.getChildAt(it).findViewById<ImageView>(R.id.iv_select).drawable).createdFromResId
        }
        // Of the four plans, only the clicked one shows the selected icon.
        assertEquals(listOf(R.mipmap.icon_vip_noselect, R.mipmap.icon_vip_noselect, R.mipmap.icon_vip_select, R.mipmap.icon_vip_noselect), icons)
    }

    @Test
    fun eachTypeKeyOpensItsPage() {
        // Keys 0, 1, 4 and 5 each open their own asset page, and key 9 also loads the agreement
        // page.
        for ((key, page) in mapOf(0 to "agreement", 1 to "privacy", 4 to "sdk_list", 5 to "personal_info", 9 to "agreement")) {
            val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("type_key", key)
            val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.web_view)!!
            assertEquals("file:///android_asset/web/$page.html", shadowOf(web).lastLoadedUrl)
        }
    }
}
