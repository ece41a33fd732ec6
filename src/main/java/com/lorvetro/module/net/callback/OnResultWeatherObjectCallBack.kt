/*
 * Receives a request's outcome: either a success or a failure call, then completion.
 */
package com.lorvetro.module.net.callback

abstract class OnResultWeatherObjectCallBack<T> {
    abstract fun onSuccess(success: Boolean, code: Int, msg: String?, tag: Any?, response: T?)
    abstract fun onFailure(tag: Any?, e: Exception?)
    abstract fun onCompleted()
}
