// Stand-in for MagicIndicator's CommonNavigator (not served here): one title view for each adapter
// item in a scrollable row, the selected one in its selected colour, and the adapter's indicator
// drawn under it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CommonNavigator(context: Context) : FrameLayout(context) {
    /** Where the selected title settles in the row, as a share of the row's width. */
    var scrollPivotX = 0.5f
    var isReselectWhenLayout = false
    private var selectedIndex = 0
    private val titles = mutableListOf<View>()
    private var indicator: IPagerIndicator? = null
    private val scrollView = HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false }
    private val content = FrameLayout(context)
    private val titleContainer = LinearLayout(context)

    init {
        content.addView(titleContainer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        scrollView.addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var adapter: CommonNavigatorAdapter? = null
        set(value) {
            field = value
            titleContainer.removeAllViews()
            titles.clear()
            (indicator as? View)?.let { content.removeView(it) }
            value ?: return
            for (i in 0 until value.getCount()) {
                val title = value.getTitleView(context, i) as View
                titles.add(title)
                titleContainer.addView(title, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
            }
            indicator = value.getIndicator(context)
            (indicator as? View)?.let {
                content.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
            onPageSelected(selectedIndex)
        }

    /**
     * Here only the indicator follows the pager; MagicIndicator's CommonNavigator also scrolls the
     * title row along and tells the titles they are being entered or left.
     */
    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        indicator?.onPositionChanged(titles, position, positionOffset)
    }

    fun onPageSelected(position: Int) {
        selectedIndex = position
        titles.forEachIndexed { i, title ->
            if (i == position) (title as IPagerTitleView).onSelected(i, titles.size)
            else (title as IPagerTitleView).onDeselected(i, titles.size)
        }
        indicator?.onPositionChanged(titles, position, 0f)
        titles.getOrNull(position)?.let { title ->
            scrollView.smoothScrollTo((title.left + title.width / 2 - width * scrollPivotX).toInt(), 0)
        }
    }

    /**
     * Empty in this stub, so scroll state changes go nowhere; MagicIndicator's CommonNavigator
     * hands them on to its indicator.
     */
    fun onPageScrollStateChanged(state: Int) {}

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Titles have their bounds only now, so the selection is shown again.
        if (isReselectWhenLayout) onPageSelected(selectedIndex)
    }
}
