/*
 * Account-deletion confirm dialog that passes the answer to the listener set with
 * setZhuXiaoListener.
 */
package com.elmemex.ui.dialog

class DialogDeleteUser : ConfirmDialog("注销账号后，账号信息将被删除，确定注销？") {

    interface DialogDeleteUserListener {
        fun yes()
        fun no()
    }

    /**
     * Null until set; taps made before then are dropped.
     */
    private var listener: DialogDeleteUserListener? = null

    fun setZhuXiaoListener(listener: DialogDeleteUserListener) {
        this.listener = listener
    }

    override fun onAnswer(yes: Boolean) {
        if (yes) listener?.yes() else listener?.no()
    }
}
