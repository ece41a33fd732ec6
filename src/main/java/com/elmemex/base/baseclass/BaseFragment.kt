/*
 * Base for the app's fragments. onAttach takes the host as an Activity and creates a loading
 * dialog. onCreateView inflates the subclass layout without attaching it, and onViewCreated calls
 * initView once the view exists.
 */
package com.elmemex.base.baseclass

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.elmemex.base.widget.loaddialog.LoadingDialog

abstract class BaseFragment : Fragment() {
    lateinit var mActivity: Activity
    lateinit var loadingDialog: LoadingDialog

    abstract fun getLayoutId(): Int

    /** Runs once the view exists. */
    open fun initView() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the context is not an Activity. Both fields are lateinit, so calling
        // showLoading before onAttach throws.
        mActivity = context as Activity
        loadingDialog = LoadingDialog(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun showLoading() = loadingDialog.show()

    fun dismissLoading() {
        if (loadingDialog.isShowing) loadingDialog.dismiss()
    }

    fun gone(vararg views: View) = views.forEach { it.gone() }

    fun visible(vararg views: View) = views.forEach { it.visible() }

    fun invisible(vararg views: View) = views.forEach { it.visibility = View.INVISIBLE }

    fun View.gone() {
        visibility = View.GONE
    }

    fun View.visible() {
        visibility = View.VISIBLE
    }
}
