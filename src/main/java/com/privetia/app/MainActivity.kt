package com.privetia.app

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.privetia.app.databinding.ViewMineShareWindowBinding
import com.privetia.app.ui.social.SocialFragment
import com.privetia.app.viewmodel.AppConfigModel

/** The launcher: the social screen, full screen, and the share window when it is asked for. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The social screen shows once the advert config request has ended, so that its ads row can
        // show; a screen recreated before then asks again.
        if (supportFragmentManager.findFragmentById(android.R.id.content) == null) {
            // launchWhenStarted pauses while the activity is stopped and is cancelled when the
            // activity is destroyed. So the commit never runs on a stopped activity.
            lifecycleScope.launchWhenStarted {
                AppConfigModel.loadAdvert()
                supportFragmentManager.beginTransaction()
                    .replace(android.R.id.content, SocialFragment.newInstance())
                    .commit()
            }
        }
        App.eventViewModelInstance.showShareDialog.observe(this) { show ->
            if (show) {
                BottomSheetDialog(this).apply {
                    setContentView(ViewMineShareWindowBinding.inflate(layoutInflater).root)
                    // Resetting to false lets the next true open the sheet again. It also keeps a
                    // recreated activity from reopening the sheet, since LiveData replays its last
                    // value to a new observer.
                    setOnDismissListener { App.eventViewModelInstance.showShareDialog.value = false }
                }.show()
            }
        }
    }
}
