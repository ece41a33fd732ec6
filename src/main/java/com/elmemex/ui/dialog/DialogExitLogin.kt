/*
 * Log-out confirm dialog that passes the answer to the listener set with setLoginListener.
 */
package com.elmemex.ui.dialog

class DialogExitLogin : ConfirmDialog("退出登录？") {

    interface DialogExitLoginListener {
        fun yes()
        fun no()
    }

    /**
     * Null until set, so taps before then do nothing.
     */
    private var listener: DialogExitLoginListener? = null

    fun setLoginListener(listener: DialogExitLoginListener) {
        this.listener = listener
    }

    override fun onAnswer(yes: Boolean) {
        if (yes) listener?.yes() else listener?.no()
    }
}
