package com.jsj.library.base.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * Extend this for a page's view model so that BaseFragment can show its loading dialog.
 */
open class BaseViewModel : ViewModel() {
    /** True while a request made with isShowDialog runs; BaseFragment shows a loading dialog. */
    val loadingChange = MutableLiveData<Boolean>()
}
