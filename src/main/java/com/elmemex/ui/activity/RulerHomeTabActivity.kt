/*
 * Hosts three fragments in a ViewPager behind a TabLayout and gives each tab a custom view holding
 * two icons and a title. Selection changes switch which icon is visible. initView sets the adapter
 * and links the tabs first, then replaces each tab's view. Only after that does it add the
 * selection listener, which first styles the tab already selected. The action bar is hidden at
 * start and on every tab change, and only some positions change the title. Back press shows an
 * exit dialog except on one channel, and resume and pause are reported to MobclickAgent.
 */
package com.elmemex.ui.activity

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.elmemex.base.BaseConstant
import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.measure.R
import com.elmemex.ui.fragment.MapFragment
import com.elmemex.ui.fragment.MoreFragment
import com.elmemex.ui.fragment.RulerHomeFragment
import com.elmemex.widget.ExitDialog
import com.google.android.material.tabs.TabLayout
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_home_tab.*

/**
 * 首页底部tab,3个tab，首页、海拔仪和我的
 */
class RulerHomeTabActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_home_tab

    // The fragments are created once with the activity. The adapter count, the number of tabs and
    // the offscreen limit all come from this list's size, which is 3.
    private val fragmentList = listOf(RulerHomeFragment(), MapFragment(), MoreFragment())

    // Pages are returned by position from fragmentList, and setupWithViewPager builds one tab for
    // each page from getCount.
    inner class MyViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(pos: Int) = fragmentList[pos]

        override fun getCount() = fragmentList.size

    }

    override fun initView() {

        initYiDian()

        setShowBackImg(false)
        setTitleText(R.string.title_ruler)
        viewPager.adapter = MyViewPagerAdapter(supportFragmentManager)
        //关联 tablayout  viewpager
        tableLayout.setupWithViewPager(viewPager)
        // setupWithViewPager creates the tabs, so this call must come after it to find them.
        setTabView()
        //缓存的页面 数量
        viewPager.offscreenPageLimit = fragmentList.size
        // This runs after setTabView because it styles the current tab's custom view. Before that,
        // customView is null and the safe calls would do nothing.
        addTabChangeListener()

        actionBar.visibility = View.GONE
    }

    private fun setTabView() {
        // Maps a tab index to its unselected and selected icons. An index missing from the map
        // falls back to ic_chizi_tab for both.
        val map = mapOf(
            0 to listOf(R.mipmap.ic_tab_main_n, R.mipmap.ic_tab_main_y),
            1 to listOf(R.mipmap.ic_tab_haiba_n, R.mipmap.ic_tab_haiba_y),
            2 to listOf(R.mipmap.ic_tab_more_n, R.mipmap.ic_tab_more_y)
        )

        for (i in 0 until tableLayout.tabCount) {
            // The view is inflated without a parent, so layout attributes on the item's root view
            // are not applied.
            val tabView = LayoutInflater.from(this)
                .inflate(R.layout.item_home_tab, null)

            tabView.findViewById<ImageView>(R.id.tabNoSelectionIcon)?.setImageResource(
                map[i]?.get(0) ?: R.drawable.ic_chizi_tab
            )
            tabView.findViewById<ImageView>(R.id.tabSelectionIcon)?.setImageResource(
                map[i]?.get(1) ?: R.drawable.ic_chizi_tab
            )
            // Titles are set by index, so a tab past index 2 keeps the layout's default text.
            when (i) {
                0 -> tabView.findViewById<TextView>(R.id.tabTitle)?.text = "首页"
                1 -> tabView.findViewById<TextView>(R.id.tabTitle)?.text = "海拔仪"
                2 -> tabView.findViewById<TextView>(R.id.tabTitle)?.text = "我的"
            }
            tableLayout.getTabAt(i)?.customView = tabView
        }


    }

    private fun addTabChangeListener() {
        //第一次进入 设置样式
        val selectedTabPosition = tableLayout.selectedTabPosition
        tableLayout.getTabAt(selectedTabPosition)?.customView?.findViewById<ImageView>(R.id.tabSelectionIcon)?.visibility =
            View.VISIBLE
        tableLayout.getTabAt(selectedTabPosition)?.customView?.findViewById<ImageView>(R.id.tabNoSelectionIcon)?.visibility =
            View.GONE
        tableLayout.getTabAt(selectedTabPosition)?.customView?.findViewById<TextView>(R.id.tabTitle)
            ?.setTextColor(
                Color.parseColor("#191919")
            )

        tableLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            // Both icons live in the same custom view and only their visibility is swapped. Here
            // the unselected icon comes back.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(R.id.tabSelectionIcon)?.visibility =
                    View.GONE
                tab?.customView?.findViewById<View>(R.id.tabNoSelectionIcon)?.visibility =
                    View.VISIBLE
                tab?.customView?.findViewById<TextView>(R.id.tabTitle)
                    ?.setTextColor(Color.parseColor("#191919"))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.customView?.findViewById<View>(R.id.tabSelectionIcon)?.visibility =
                    View.VISIBLE
                tab?.customView?.findViewById<View>(R.id.tabNoSelectionIcon)?.visibility =
                    View.GONE
                tab?.customView?.findViewById<TextView>(R.id.tabTitle)
                    ?.setTextColor(Color.parseColor("#191919"))


                // This reads the layout's selected position, not tab.position. Every branch leaves
                // the action bar hidden.
                when (tableLayout.selectedTabPosition) {
                    2 -> {
                        setTitleText(R.string.helad)
                        actionBar.visibility = View.GONE

                    }
                    0 -> {
                        setTitleText(R.string.title_ruler)
                        actionBar.visibility = View.GONE
                    }
                    3 -> {
                        setTitleText("我的")
                        actionBar.visibility = View.GONE
                    }
                    1 -> {
                        actionBar.visibility = View.GONE
                    }
                }
            }
        })
    }

    override fun isActionBar() = true


    // Any channel other than "_anzhi" shows ExitDialog instead of closing. That channel falls back
    // to the default back behaviour.
    override fun onBackPressed() {
        if (BaseConstant.channel != "_anzhi") {
            ExitDialog(this).show()
        } else {
            super.onBackPressed()
        }
    }

    private fun initYiDian() {
    }

    // Paired with onPause so MobclickAgent sees each resume and pause of this screen.
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

}
