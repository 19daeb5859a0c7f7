package com.privetia.app.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** App-wide events (App.eventViewModelInstance). */
class EventViewModel : ViewModel() {
    /** Set when a login changes, so that the screens that show login state reload. */
    val refreshHistoryLogin = MutableLiveData<Boolean>()

    /** Set to true to show the share window. */
    val showShareDialog = MutableLiveData<Boolean>()
}
