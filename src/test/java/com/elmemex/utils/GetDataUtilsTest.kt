/*
 * Checks that GetDataUtils derives VIP status, level and expiry from the "userbean" JSON saved in
 * SPUtil, and that the "isvip" flag agrees with isVip once it has run.
 */
package com.elmemex.utils

import com.elmemex.base.util.SPUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GetDataUtilsTest {
    /**
     * Saves a user with the given level and a fixed expiry.
     */
    private fun user(vip: Int) = SPUtil.getInstance().putString(
        "userbean", """{"msg":"OK","data":{"id":7,"vip":$vip,"vipexpiretime":"2027-01-31 12:00:00"}}"""
    )

    @Test
    fun noUserIsNotVip() {
        // With no saved user every accessor gives its empty value: false, 0 and "".
        assertFalse(GetDataUtils.isVip())
        assertFalse(SPUtil.getInstance().getBoolean("isvip"))
        assertEquals(0, GetDataUtils.vipLevel())
        assertEquals("", GetDataUtils.vipExpireTime())
    }

    @Test
    fun levelZeroIsNotVipAndAnyOtherLevelIs() {
        user(0)
        // Level 0 is not VIP even though an expiry is present.
        assertFalse(GetDataUtils.isVip())
        user(13)
        assertTrue(GetDataUtils.isVip())
        assertTrue(SPUtil.getInstance().getBoolean("isvip"))
        assertEquals(13, GetDataUtils.vipLevel())
        assertEquals("2027-01-31 12:00:00", GetDataUtils.vipExpireTime())
    }
}
