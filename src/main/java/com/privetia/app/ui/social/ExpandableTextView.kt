package com.privetia.app.ui.social

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * A description that shows collapsed, with a "see more" toggle, when it is long. A tap on the
 * toggle expands or collapses it; a tap on the text itself asks to go to the detail screen.
 */
class ExpandableTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    interface OnGetShouldGoDetailListener {
        fun onShouldGoDetail()
    }

    /**
     * fullText holds the whole text and the collapsed view is cut from it, so toggling back and
     * forth never loses the rest.
     */
    private var fullText: CharSequence = ""
    private var expanded = false
    private var toggleTapped = false
    private var onToggle: ((Boolean) -> Unit)? = null
    private var onGetOffset: (() -> Unit)? = null
    private var goDetailListener: OnGetShouldGoDetailListener? = null

    init {
        // Without a movement method the ClickableSpan on the toggle would never receive taps.
        movementMethod = LinkMovementMethod.getInstance()
        setOnClickListener {
            // The toggle's own tap reaches here too; only a tap elsewhere on the text goes on.
            if (toggleTapped) toggleTapped = false else goDetailListener?.onShouldGoDetail()
        }
    }

    /**
     * Every new text starts collapsed, even if the previous one was expanded.
     */
    override fun setText(text: CharSequence?, type: BufferType?) {
        fullText = text ?: ""
        expanded = false
        show()
    }

    fun setOnToggleListener(listener: (Boolean) -> Unit) {
        onToggle = listener
    }

    fun setOnGetOffset(listener: () -> Unit) {
        onGetOffset = listener
    }

    fun setShouldGoDetailListener(listener: OnGetShouldGoDetailListener) {
        goDetailListener = listener
    }

    private fun show() {
        // A text of 80 characters or fewer shows whole, with no toggle.
        if (fullText.length <= COLLAPSED_LENGTH) {
            super.setText(fullText, BufferType.NORMAL)
            return
        }
        // Example: a 100-character text shows its first 80 characters plus the expand label;
        // expanded, it shows all 100 plus the collapse label.
        val shown = SpannableStringBuilder(if (expanded) fullText else fullText.subSequence(0, COLLAPSED_LENGTH))
        // The span starts here, so it covers only the appended label and not the text.
        val start = shown.length
        shown.append(if (expanded) " 收起" else "… 展开")
        shown.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toggleTapped = true
                // Called before the text changes, so the caller can read the offset while the old
                // layout still stands.
                onGetOffset?.invoke()
                expanded = !expanded
                show()
                onToggle?.invoke(expanded)
            }
        }, start, shown.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        super.setText(shown, BufferType.SPANNABLE)
    }

    companion object {
        /** Descriptions longer than this show collapsed. */
        const val COLLAPSED_LENGTH = 80
    }
}
