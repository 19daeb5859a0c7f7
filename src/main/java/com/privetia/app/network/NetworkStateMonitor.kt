package com.privetia.app.network

import android.content.Context

/** The feed only constructs it. */
class NetworkStateMonitor(context: Context)
