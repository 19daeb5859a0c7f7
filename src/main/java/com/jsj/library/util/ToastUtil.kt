/*
 * Shows short toasts from text or a string resource through the library context, so
 * BaseLibrary.init must have run first.
 */
package com.jsj.library.util

import android.widget.Toast
import androidx.annotation.StringRes
import com.jsj.library.BaseLibrary

fun showToast(msg: String) {
    Toast.makeText(BaseLibrary.context, msg, Toast.LENGTH_SHORT).show()
}

fun showToast(@StringRes resId: Int) {
    showToast(BaseLibrary.context.getString(resId))
}
