/*
 * Runs a page's setup in a fixed order over the fragment lifecycle. onAttach keeps the host
 * activity, and onCreateView hands inflation to the subclass. onViewCreated links the view model's
 * loading flag to a progress dialog, then calls setView, createObserver, initData and setListener.
 * The first onResume after each new view calls lazyLoadData, so data loads only after those hooks
 * have run.
 */
package com.jsj.library.base.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.viewbinding.ViewBinding
import com.jsj.library.base.viewmodel.BaseViewModel

/**
 * A page whose subclass inflates its binding (and creates its view model) in getRootLayout, sets
 * itself up in setView, createObserver, initData and setListener once the view exists, and loads
 * its data in lazyLoadData, once, when the page is first resumed.
 */
abstract class BaseFragment<VM : ViewModel, VB : ViewBinding> : Fragment() {
    lateinit var mBinding: VB
    lateinit var mViewModel: VM
    lateinit var mActivity: Activity
    /**
     * Reset in every onViewCreated, so a page whose view is rebuilt, for example after coming back
     * from the back stack, loads its data again on its next resume.
     */
    private var isLoaded = false
    private var loadingDialog: ProgressDialog? = null

    abstract fun getRootLayout(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View

    abstract fun lazyLoadData()

    open fun setView() {}

    open fun createObserver() {}

    open fun initData() {}

    open fun setListener() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an Activity; any other context makes this cast throw
        // ClassCastException.
        mActivity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = getRootLayout(inflater, container, savedInstanceState)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isLoaded = false
        // The subclass must assign mViewModel in getRootLayout for this to run; a view model that
        // is not a BaseViewModel gets no dialog.
        if (this::mViewModel.isInitialized) {
            (mViewModel as? BaseViewModel)?.loadingChange?.observe(viewLifecycleOwner) { show ->
                loadingDialog?.dismiss()
                // The old dialog is dismissed first, so two true values in a row still leave one
                // dialog, and false leaves none.
                loadingDialog = if (show) ProgressDialog.show(mActivity, null, "加载中…") else null
            }
        }
        setView()
        createObserver()
        initData()
        setListener()
    }

    override fun onResume() {
        super.onResume()
        if (!isLoaded) {
            isLoaded = true
            lazyLoadData()
        }
    }

    override fun onDestroyView() {
        loadingDialog?.dismiss()
        loadingDialog = null
        super.onDestroyView()
    }
}
