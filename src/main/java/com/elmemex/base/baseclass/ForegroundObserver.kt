package com.elmemex.base.baseclass

object ForegroundObserver {
    /** Set when a screen opens another of the app's own pages, so that coming back shows no ad. */
    var hideAd = false
}
