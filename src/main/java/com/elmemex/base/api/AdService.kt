/*
 * Declares a Retrofit GET endpoint that returns the ad configuration as an Observable.
 */
package com.elmemex.base.api

import com.elmemex.base.bean.ad.AdsConfig

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface AdService {
    /**
     * Callers who skip name must pass version and channel by name.
     */
    @GET("/ytkapplicaton/anZhifuchengChizi")
    fun getADConfig(
        @Query("name") name: String = "com.zhifucheng.androidruler",
        @Query("version") version: String,
        @Query("channel") channel: String
    ): Observable<AdsConfig>
}
