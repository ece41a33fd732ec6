package com.elmemex.base.util.permission

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Shows why a permission is needed, then asks the system for it. [BaseActivity] hands the answer
 * back through [onRequestPermissionsResult]; the callback runs once all are granted.
 */
object PermissionUtils {
    // Not 2: OtherToolsActivity and SettingFragment answer code 2 themselves, and the weather would open twice.
    private const val REQUEST_CODE = 1
    private var pending: (() -> Unit)? = null

    fun askPermission(act: Activity, tip: String, perms: Array<String>, onGranted: () -> Unit) {
        if (perms.all { ContextCompat.checkSelfPermission(act, it) == PackageManager.PERMISSION_GRANTED }) {
            onGranted()
            return
        }
        AlertDialog.Builder(act)
            .setTitle("权限申请")
            .setMessage(tip)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                pending = onGranted
                ActivityCompat.requestPermissions(act, perms, REQUEST_CODE)
            }
            .show()
    }

    @JvmName("askPermissions")
    fun askPermission(act: Activity, tip: String, vararg perms: String, onGranted: () -> Unit) =
        askPermission(act, tip, arrayOf(*perms), onGranted)

    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE) return
        val onGranted = pending
        pending = null
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onGranted?.invoke()
        }
    }
}
