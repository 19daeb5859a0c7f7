/*
 * Inflates four generated view bindings under the app theme. It checks that key views carry the
 * expected ids, including one id from the shared common resources. It also checks that binding a
 * layout without the required children fails with a message that names the missing id by its full
 * resource name.
 */
package com.privetia.app

import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.privetia.app.databinding.SocialPostItemBinding
import com.privetia.app.databinding.ViewMineShareWindowBinding
import com.privetia.app.databinding.ViewProjectionFullscreenPopBinding
import com.privetia.app.databinding.ViewProjectionScreenPopBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The bindings inflate their layouts, and a missing view is reported by its id. */
@RunWith(RobolectricTestRunner::class)
class BindingsTest {
    /**
     * The app theme is set before any inflation, so theme attributes used by the layouts can
     * resolve.
     */
    private val context = RuntimeEnvironment.getApplication().also { it.setTheme(R.style.AppTheme) }
    private val inflater = LayoutInflater.from(context)

    @Test
    fun givenBindingsInflateTheirLayouts() {
        val item = SocialPostItemBinding.inflate(inflater)
        // The item layout's root is the very view that is bound as cl.
        assertSame(item.root, item.cl)
        assertEquals(R.id.prepare_view, item.prepareView.id)
        assertEquals(R.id.titleTv, ViewMineShareWindowBinding.inflate(inflater).titleTv.id)
        assertEquals(R.id.tvTitle, ViewProjectionScreenPopBinding.inflate(inflater).tvTitle.id)
        assertEquals(base.common.res.R.id.recyclerView, ViewProjectionFullscreenPopBinding.inflate(inflater).recyclerView.id)
    }

    @Test
    fun missingViewIsReportedByItsIdName() {
        // An empty ConstraintLayout has none of the item's children, so bind throws, and
        // runCatching keeps the exception for the check.
        val error = runCatching { SocialPostItemBinding.bind(ConstraintLayout(context)) }.exceptionOrNull()!!
        assertEquals("Missing required view with ID: com.privetia.app:id/cl_username", error.message)
    }
}
