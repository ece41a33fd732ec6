package com.lorvetro.module.bean.event

/** A city's weather speech started (isFinish false) or ended (true). */
data class SpeakEvent(val cityName: String, val isFinish: Boolean)
