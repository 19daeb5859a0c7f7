/*
 * Handles the login form in a bottom sheet. A tap on the login button trims the account text and
 * rejects an empty one with a toast. Otherwise it calls the backend in the fragment's lifecycle
 * scope. On success, the returned user id goes into MMKVUtil, which NetworkApi then sends as the
 * token, and the sheet closes. An AppException shows its message and leaves the sheet open.
 */
package com.privetia.app.ui.newlogin

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jsj.library.util.MMKVUtil
import com.jsj.library.util.showToast
import com.privetia.app.R
import com.privetia.app.network.AppException
import com.privetia.app.network.request
import kotlinx.coroutines.launch

/**
 * The login sheet. Sign-in is a plain stand-in: an account name that the backend knows signs in
 * and closes the sheet. Closing it calls the dismiss listener either way.
 */
class LoginSignupBottomSheetFragment : BottomSheetDialogFragment() {
    companion object {
        /**
         * The from tag goes into the arguments, so it survives when the system recreates the
         * sheet.
         */
        fun newLoginSignupBottomSheetFragment(from: String) =
            LoginSignupBottomSheetFragment().apply { arguments = bundleOf("from" to from) }
    }

    /**
     * Held only in memory and not in the arguments, so a recreated sheet has no listener until one
     * is set again.
     */
    private var onDismissListener: (() -> Unit)? = null

    fun setOnDismissListener(listener: () -> Unit) {
        onDismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.sheet_login, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requireViewById<View>(R.id.btn_login).setOnClickListener {
            val account = view.requireViewById<EditText>(R.id.et_account).text.toString().trim()
            if (account.isEmpty()) {
                showToast(R.string.str_input_account)
                return@setOnClickListener
            }
            lifecycleScope.launch {
                try {
                    // The id is a Long and is stored as its decimal text; for example, 1024
                    // becomes "1024".
                    MMKVUtil.login(request { login(account) }.id.toString())
                    dismiss()
                } catch (e: AppException) {
                    showToast(e.errorMsg)
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after every dismissal, whether by successful login, the back key or a swipe down.
        onDismissListener?.invoke()
    }
}
