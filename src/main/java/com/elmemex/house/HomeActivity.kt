/*
 * Reads a loan amount, a number of years and an annual rate in percent, and on the button shows
 * the equal monthly payment and the total interest.
 */
package com.elmemex.house

import com.elmemex.base.baseclass.BaseActivity
import com.elmemex.base.util.toast
import com.elmemex.measure.R
import kotlinx.android.synthetic.main.activity_house_loan.*
import java.util.Locale
import kotlin.math.pow

/** Route /house/main/HomeActivity: a house loan paid back in equal monthly instalments. */
class HomeActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_house_loan

    override fun initView() {
        setTitleText("房贷计算器")
        btn_calc.setOnClickListener {
            // Empty or unparsable input becomes 0 and then fails the positive check, so one toast
            // covers both cases.
            val amount = et_amount.text.toString().toDoubleOrNull() ?: 0.0
            val years = et_years.text.toString().toIntOrNull() ?: 0
            val rate = et_rate.text.toString().toDoubleOrNull() ?: 0.0
            if (amount <= 0 || years <= 0 || rate <= 0) {
                toast(this, "请输入贷款金额、年限和年利率")
                return@setOnClickListener
            }
            val months = years * 12
            val monthly = monthlyPayment(amount, months, rate)
            // Interest is all payments minus the principal. For example, 100000 over 1 year at 12%
            // gives r 0.01, about 8884.88 a month and 6618.55 interest.
            tv_result.text = String.format(Locale.US, "每月还款：%.2f元\n利息总额：%.2f元", monthly, monthly * months - amount)
        }
    }

    /** Equal instalments: amount·r·(1+r)^n / ((1+r)^n − 1), r the monthly rate from the annual rate in percent. */
    private fun monthlyPayment(amount: Double, months: Int, annualRate: Double): Double {
        // The caller rejects a zero rate, which would make growth − 1 zero and divide by it.
        val r = annualRate / 100 / 12
        val growth = (1 + r).pow(months)
        return amount * r * growth / (growth - 1)
    }
}
