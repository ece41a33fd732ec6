/*
 * Exercises the screens reached from the "more" menu. These are the MoreActivity header, logout
 * and account deletion, the about and app-info pages, feedback, other tools, SettingFragment and
 * the loan calculator. Login state lives in SPUtil under "userbean", "islogin" and "username".
 * loggedIn fills these keys from a TestServer loginMobile response after setting the account's VIP
 * level, and each screen is built afterwards so it reads that state. Actions that go to the server
 * are followed by waitFor on the toast or finish they end with. BaseConstant.baseUrl and channel
 * are assigned directly to steer the request target and the channel check.
 */
package com.elmemex.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.elmemex.TestServer
import com.elmemex.base.BaseConstant
import com.elmemex.base.util.SPUtil
import androidx.fragment.app.FragmentActivity
import com.elmemex.house.HomeActivity
import com.elmemex.measure.R
import com.elmemex.ui.activity.AppInfoActivity
import com.elmemex.ui.activity.FeedBackActivity
import com.elmemex.ui.activity.MoreActivity
import com.elmemex.ui.activity.RulerHomeTabActivity
import com.elmemex.ui.fragment.MoreFragment
import com.elmemex.ui.fragment.SettingFragment
import com.elmemex.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MoreScreensTest {
    private val sp = SPUtil.getInstance()
    private val app = RuntimeEnvironment.getApplication()

    /**
     * loginMobile is called once before setVip and again after it, and only the second response is
     * stored. The saved user JSON therefore carries the level and expiry just set.
     */
    private fun loggedIn(mobile: String, vip: Int, expire: String) {
        val stub = TestServer.use()
        stub.api(mapOf("method" to "passport.loginMobile", "mobile" to mobile, "password" to "x"))
        stub.setVip("mobile:$mobile", vip, expire)
        // SPUtil's put calls return the instance, so the three writes are chained.
        sp.putString("userbean", stub.api(mapOf("method" to "passport.loginMobile", "mobile" to mobile, "password" to "x")))
            .putBoolean("islogin", true).putString("username", mobile)
    }

    private fun more() = Robolectric.buildActivity(MoreActivity::class.java).setup().get()

    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /**
     * Taps a menu row and idles the main looper so the confirmation dialog fragment is attached,
     * then presses its tv_yes. The fragment is looked up by either tag because logout and deletion
     * show dialogs under different tags.
     */
    private fun MoreActivity.confirm(row: Int) {
        findViewById<View>(row)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (supportFragmentManager.findFragmentByTag("退出登录") ?: supportFragmentManager.findFragmentByTag("注销"))!!.requireView().findViewById<View>(R.id.tv_yes).performClick()
    }

    @Test
    fun headerShowsTheUserAndVipExpiry() {
        // With no saved user the header shows the login prompt.
        assertEquals("立即登录", more().text(R.id.tv_user_name))
        loggedIn("13900000001", 1, "2027-03-01 10:00:00")
        val monthly = more()
        assertEquals("13900000001", monthly.text(R.id.tv_user_name))
        // Only the date part of the expiry "2027-03-01 10:00:00" is shown.
        assertEquals("会员到期时间: 2027-03-01", monthly.text(R.id.tv_me_tip))
        // A VIP user's screen hides bannerAd2.
        assertEquals(View.GONE, monthly.findViewById<View>(R.id.bannerAd2)!!.visibility)
        // Level 13 with a 2099 expiry is shown with the permanent label instead of a date.
        loggedIn("13900000001", 13, "2099-12-31 00:00:00")
        assertEquals("会员到期时间: 永久", more().text(R.id.tv_me_tip))
    }

    @Test
    fun logoutClearsTheUserAndResetsTheHeader() {
        loggedIn("13900000002", 0, "")
        val more = more()
        // The assertions follow the confirmation without waitFor, so logout takes effect
        // synchronously on the tap.
        more.confirm(R.id.login_out)
        assertFalse(sp.getBoolean("islogin"))
        assertEquals("", sp.getString("userbean"))
        assertEquals("立即登录", more.text(R.id.tv_user_name))
        assertEquals(View.GONE, more.findViewById<View>(R.id.login_out)!!.visibility)
    }

    @Test
    fun unregisterAsksTheServer() {
        loggedIn("13900000003", 0, "")
        val more = more()
        more.confirm(R.id.delete_user)
        // Deletion goes to the server. The success toast is awaited, and only then must the saved
        // user be empty.
        waitFor { ShadowToast.getTextOfLatestToast() == "注销成功" }
        assertEquals("", sp.getString("userbean"))

        loggedIn("13900000004", 0, "")
        // baseUrl is pointed at a local address where the request is expected to fail, so the user
        // has to stay logged in.
        BaseConstant.baseUrl = "http://127.0.0.1:9/"
        more.confirm(R.id.delete_user)
        waitFor { ShadowToast.getTextOfLatestToast() == "注销失败" }
        assertTrue(sp.getBoolean("islogin"))

        // an account the server does not know is refused, in the activity and in the 我的 tab
        TestServer.use()
        // A saved user whose id the server does not know. Resetting the toasts makes sure the next
        // waitFor can match only a new failure toast.
        sp.putString("userbean", """{"msg":"OK","data":{"id":404}}""")
        ShadowToast.reset()
        more.confirm(R.id.delete_user)
        waitFor { ShadowToast.getTextOfLatestToast() == "注销失败" }
        val tab = Robolectric.buildActivity(RulerHomeTabActivity::class.java).setup().get()
        // The same refusal is checked through the MoreFragment inside the tab activity.
        val fragment = tab.supportFragmentManager.fragments.filterIsInstance<MoreFragment>().single()
        fragment.requireView().findViewById<View>(R.id.delete_user)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        ShadowToast.reset()
        // The fragment shows its dialog in its childFragmentManager, not the activity's, so the
        // dialog is looked up there.
        fragment.childFragmentManager.findFragmentByTag("注销")!!.requireView().findViewById<View>(R.id.tv_yes).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "注销失败" }
        assertTrue(sp.getBoolean("islogin"))
    }

    @Test
    fun aboutUsOpensAppInfoOnTheFifthTapAndShowsSupportOnVivoOnly() {
        val about = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        // With the default channel the kefu support row is hidden.
        assertEquals(View.GONE, about.findViewById<View>(R.id.kefu)!!.visibility)
        repeat(4) { about.findViewById<View>(R.id.iv_appIcon)!!.performClick() }
        // Four taps on the icon start nothing; the fifth starts AppInfoActivity.
        assertNull(shadowOf(app).nextStartedActivity)
        about.findViewById<View>(R.id.iv_appIcon)!!.performClick()
        val route = shadowOf(app).nextStartedActivity
        assertEquals(AppInfoActivity::class.java.name, route.component!!.className)
        // AppInfoActivity is built from the captured intent. Its info text must name the package
        // and the default "_official" channel.
        val info = Robolectric.buildActivity(AppInfoActivity::class.java, route).setup().get().text(R.id.tv_info)
        assertTrue(info, info.contains("包名：com.elmemex.measure") && info.contains("渠道：_official"))

        // BaseConstant.channel is global and is not restored here. Only activities built after
        // this line see "_vivo".
        BaseConstant.channel = "_vivo"
        val vivo = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, vivo.findViewById<View>(R.id.kefu)!!.visibility)
    }

    @Test
    fun feedbackIsSentOnlyWithText() {
        TestServer.use()
        val feedback = Robolectric.buildActivity(FeedBackActivity::class.java).setup().get()
        feedback.findViewById<View>(R.id.btn_send)!!.performClick()
        // Sending empty content only shows a prompt toast and the activity stays open.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast())
        assertFalse(feedback.isFinishing)
        feedback.findViewById<EditText>(R.id.et_content)!!.setText("刻度再细一些")
        feedback.findViewById<View>(R.id.btn_send)!!.performClick()
        // With text entered, the screen finishes once the server accepts the feedback; the
        // thank-you toast is checked after that.
        waitFor { feedback.isFinishing }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun otherToolsRowsCheckUpdatesAndOpenTheHouseLoan() {
        val other = Robolectric.buildActivity(OtherToolsActivity::class.java).setup().get()
        other.findViewById<View>(R.id.rl_mine_update)!!.performClick()
        // The update row answers at once with the already-up-to-date toast.
        assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast())
        other.findViewById<View>(R.id.ll_house)!!.performClick()
        assertEquals(HomeActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun settingFragmentShowsPermanentVipWithoutItsBanner() {
        loggedIn("13900000005", 13, "2099-12-31 00:00:00")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The fragment is hosted in a plain FragmentActivity. commitNow makes its views exist
        // before the lookups below.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, SettingFragment()).commitNow()
        // Unlike MoreActivity's header, this label has no colon between the prefix and the
        // permanent value.
        assertEquals("会员到期时间永久", host.text(R.id.tv_me_tip))
        assertEquals(View.GONE, host.findViewById<View>(R.id.iv_me_top)!!.visibility)
    }

    @Test
    fun houseLoanMonthlyPayment() {
        val loan = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        loan.findViewById<EditText>(R.id.et_amount)!!.setText("1000000")
        loan.findViewById<EditText>(R.id.et_years)!!.setText("30")
        loan.findViewById<EditText>(R.id.et_rate)!!.setText("4.9")
        loan.findViewById<View>(R.id.btn_calc)!!.performClick()
        // Worked number: 1,000,000 over 30 years at 4.9% a year means n = 360 months at r =
        // 0.049/12 ≈ 0.0040833. The equal-payment formula P·r·(1+r)^n/((1+r)^n−1) gives about
        // 5307.27, which is the expected prefix.
        assertTrue(loan.findViewById<TextView>(R.id.tv_result)!!.text.startsWith("每月还款：5307.27元"))
    }
}
