/*
 * Models per-screen ad settings as nullable TypeBean slots plus one Advertisement_ block of SDK
 * keys. Every field is mutable and starts as null or an ADConstants default, so readers must
 * null-check each slot before use.
 */
package com.elmemex.base.bean.ad

class AdPage {
    var start_page: TypeBean? = null
    var exit_page: TypeBean? = null
    var housingLoan: TypeBean? = null
    var weather: TypeBean? = null
    var list_page: TypeBean? = null

    var compass: TypeBean? = null
    var altitude_page: TypeBean? = null
    var decibel_meter: TypeBean? = null
    var setting_page: TypeBean? = null


    var Advertisement: Advertisement_? = null

    /**
     * Prints only the first five slots; compass, altitude_page, decibel_meter, setting_page and
     * Advertisement are left out.
     */
    override fun toString(): String {
        return "AdPage(start_page=$start_page, exit_page=$exit_page, housingLoan=$housingLoan, weather=$weather, list_page=$list_page)"
    }

    /**
     * Each key starts at its matching ADConstants value, so any key that is not overwritten keeps
     * that default.
     */
    class Advertisement_ {
        var kTouTiaoAppKey: String = ADConstants.kTouTiaoAppKey
        var kTouTiaoKaiPing: String = ADConstants.kTouTiaoKaiPing
        var kTouTiaoBannerKey: String = ADConstants.kTouTiaoBannerKey
        var kTouTiaoChaPingKey: String = ADConstants.kTouTiaoChaPingKey
        var kTouTiaoJiLiKey: String = ADConstants.kTouTiaoJiLiKey
        var kTouTiaoSeniorKey: String = ADConstants.kTouTiaoSeniorKey

        var kGDTMobSDKAppKey: String = ADConstants.kGDTMobSDKAppKey
        var kGDTMobSDKChaPingKey: String = ADConstants.kGDTMobSDKChaPingKey
        var kGDTMobSDKKaiPingKey: String = ADConstants.kGDTMobSDKKaiPingKey
        var kGDTMobSDKBannerKey: String = ADConstants.kGDTMobSDKBannerKey
        var kGDTMobSDKNativeKey: String = ADConstants.kGDTMobSDKNativeKey
        var kGDTMobSDKJiLiKey: String = ADConstants.kGDTMobSDKJiLiKey
    }
}
