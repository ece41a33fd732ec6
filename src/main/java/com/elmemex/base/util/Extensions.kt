/*
 * Toast and log shortcuts. Every toast is short, the Fragment variants use requireContext, and lg
 * logs at info level.
 */
package com.elmemex.base.util

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

fun toast(context: Context, @StringRes res: Int) = Toast.makeText(context, res, Toast.LENGTH_SHORT).show()

fun toast(context: Context, msg: String) = Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

fun toast(fragment: Fragment, @StringRes res: Int) = toast(fragment.requireContext(), res)

/**
 * JvmName gives this extension its own JVM name, because otherwise it would compile to the same
 * signature as toast(Fragment, Int) above.
 */
@JvmName("fragmentToast")
fun Fragment.toast(@StringRes res: Int) = toast(requireContext(), res)

fun lg(msg: String) {
    Log.i("measure", msg)
}
