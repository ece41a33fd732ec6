/*
 * Looks up CityLocation entries by a city name without its suffix, by a province or by a county
 * district, and expects null for a name absent from the table.
 */
package com.lorvetro.module

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CityLocationTest {
    @Test
    fun findsByCityProvinceOrCounty() {
        assertEquals("440305", CityLocation.getCityLocation("深圳")?.id)
        assertEquals("广州市", CityLocation.getCityLocation("广东省")?.city)
        assertEquals("30.259244", CityLocation.getCityLocation("西湖区")?.latitude)
        assertNull(CityLocation.getCityLocation("拉萨"))
    }
}
