/*
 * Loads region rows from a bundled CSV asset into a shared in-memory list and looks up a row by
 * place name. initCity fills the list on first use, and getCityLocation calls it before scanning,
 * so callers need no setup call. Lookup returns the first row in file order whose name fields
 * contain the query.
 */
package com.lorvetro.module

import android.util.Log
import com.elmemex.base.BaseConstant
import java.io.IOException
import java.util.Scanner

object CityLocation {

    /**
     * Only initCity adds to this list; it reads the file only while the list is empty.
     */
    private val cityListInfo = ArrayList<CityInfo>()

    class CityInfo {

        /**id，province,city,county,latitude,longitude,cityCode*/

        var id: String? = null  //编号
        var province: String? = null  //省或直辖市
        var city: String? = null  //城市
        var county: String? = null  //县（分区）
        var latitude: String? = null  //纬度
        var longitude: String? = null  //经度
        var cityCode: String? = null   //城市code

        companion object {

            /**
             * A prebuilt entry with fixed values; nothing in this object returns it.
             */
            val DEF: CityInfo = CityInfo().apply {
                id = "110101"
                province = "北京市"
                city = "北京市"
                county = "东城区"
                latitude = "39.928353"
                longitude = "116.416357"
                cityCode = "101011600"
            }
        }

    }

    @Throws(IOException::class)
    fun initCity() {
        if (cityListInfo.isNullOrEmpty()) {
            val stream = BaseConstant.application.assets.open("cityidloc-20180625.csv")
            try {
                val scanner = Scanner(stream)
                // Skips the header row.
                scanner.nextLine()  //忽略第一行
                while (scanner.hasNextLine()) {
                    val currentLine = scanner.nextLine()
                    // Fields map by index in the order given in the CityInfo comment; a row with
                    // fewer than seven fields throws, and the catch stops reading further rows.
                    val list = currentLine.split(",")
                    cityListInfo.add(CityInfo().apply {
                        id = list[0]
                        province = list[1]
                        city = list[2]
                        county = list[3]
                        latitude = list[4]
                        longitude = list[5]
                        cityCode = list[6]
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Runs whether parsing finished or failed.
                stream.close()
            }
        }
    }

    @Throws(IOException::class)
    fun getCityLocation(city: String): CityInfo? {
        initCity()
        for (item in cityListInfo) {
            // Substring match, so an empty query matches the first row with a non-null city.
            if ((item.city?.contains(city) == true)
                || (item.province?.contains(city) == true)
                || (item.county?.contains(city) == true)
            ) {
                Log.i("myLog", "找到了该城市")
                return item
            }
        }
        // Reached when no row matches or the list is empty.
        return null
    }
}
