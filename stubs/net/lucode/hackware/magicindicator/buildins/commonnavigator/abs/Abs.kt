// Stand-in for MagicIndicator's navigator contracts (not served here).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context
import android.view.View

abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView
    abstract fun getIndicator(context: Context): IPagerIndicator?
}

/** Draws under the titles; told where the pager stands between two of them. */
interface IPagerIndicator {
    /**
     * MagicIndicator's indicators get page events and position data instead of views.
     */
    fun onPositionChanged(titles: List<View>, position: Int, positionOffset: Float)
}

interface IPagerTitleView {
    fun onSelected(index: Int, totalCount: Int)
    fun onDeselected(index: Int, totalCount: Int)
}
