package com.elmemex.base.bean.locate;

import com.lorvetro.module.bean.forecast.ForecastBeanResult;

/** What a weather page shows at its top, kept for the speech. */
public class HeaderBean {
    public String address;
    public ForecastBeanResult.ResultBean.DailyBean.SkyconBeanX weather;
    public int currTemp;
    public int aqi;
    public String aqiStr;
    private String hourForecast;

    public void setHourForecast(String hourForecast) {
        this.hourForecast = hourForecast;
    }
}
