// Stand-in for MagicIndicator's LinePagerIndicator (not served here): a rounded line at the bottom,
// under the selected title, following the pager between two titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    companion object {
        /** The line is lineWidth wide, centred under the title; in any other mode, as wide as it. */
        const val MODE_EXACTLY = 1
    }

    var mode = 0
    var lineWidth = 0f
    var lineHeight = 0f
    var roundRadius = 0f
    var startInterpolator: Interpolator = LinearInterpolator()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val lineRect = RectF()

    fun setColors(vararg colors: Int) {
        // Only the first colour is used, where MagicIndicator blends colours by page.
        paint.color = colors.first()
    }

    override fun onPositionChanged(titles: List<View>, position: Int, positionOffset: Float) {
        val current = titles.getOrNull(position) ?: return
        val next = titles.getOrNull(position + 1) ?: current
        val t = startInterpolator.getInterpolation(positionOffset)
        val centre = center(current) + (center(next) - center(current)) * t
        val half = if (mode == MODE_EXACTLY) lineWidth / 2 else current.width / 2f
        lineRect.set(centre - half, height - lineHeight, centre + half, height.toFloat())
        invalidate()
    }

    private fun center(title: View) = title.left + title.width / 2f

    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint)
    }
}
