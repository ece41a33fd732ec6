/*
 * Fragment that only inflates fragment_yi_dian_portal through BaseFragment and adds nothing in
 * initView.
 */
package com.elmemex.ui.fragment

import com.elmemex.base.baseclass.BaseFragment
import com.elmemex.measure.R

class YiDianPortalFragment : BaseFragment() {
    override fun getLayoutId(): Int  = R.layout.fragment_yi_dian_portal

    override fun initView() {
        super.initView()

    }
}
