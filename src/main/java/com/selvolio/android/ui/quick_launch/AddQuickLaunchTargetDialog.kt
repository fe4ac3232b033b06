/*
 * Shows a one-page floating dialog that lists installed apps and saves the one the user taps as a
 * quick launch target. The page inflates its layout, attaches an initially empty AppListAdapter,
 * and then starts AppInfoLoadTask. That task's callback fills the list and swaps the progress bar
 * for it. Tapping an app runs SaveQuickLaunchTask, which sets RESULT_OK and closes the dialog so
 * the caller can reload.
 */
package com.selvolio.android.ui.quick_launch

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.adapter.AppListAdapter
import com.selvolio.android.task.AppInfoLoadTask
import com.selvolio.android.task.SaveQuickLaunchTask
import com.selvolio.android.ui.floating_tutorial.FloatingTutorialActivity
import com.selvolio.android.ui.floating_tutorial.TutorialPage
import com.selvolio.android.util.logging.AnalyticsHelper

class AddQuickLaunchTargetDialog : FloatingTutorialActivity() {
    override fun getPages(): List<TutorialPage> {
        return listOf(AddQuickLaunchPage(this))
    }

    @SuppressLint("ViewConstructor")
    class AddQuickLaunchPage(activity: FloatingTutorialActivity) : TutorialPage(activity) {
        private val selectAppHolder by lazy { findViewById<View>(R.id.select_app_holder)!! }
        private val recyclerView by lazy { findViewById<RecyclerView>(R.id.app_list)!! }
        private val progressBar by lazy { findViewById<View>(R.id.progress_bar)!! }
        private val adapter by lazy { AppListAdapter(activity, emptyList()) }

        override fun initPage() {
            // The page's button is labelled cancel, because a successful pick closes the dialog
            // through the selection callback instead.
            setNextButtonText(R.string.core_cancel)
            // The layout must be set before any lazy view is read, because those findViewById
            // calls use !! and would throw on a missing view.
            setContentView(R.layout.core_page_add_quick_launch)

            selectAppHolder.setBackgroundColor(
                VpnApplication.getResourceProvider(context).vpnUiColors.vpnOn
            )

            recyclerView.layoutManager = LinearLayoutManager(context)
            recyclerView.adapter = adapter
            // RESULT_OK is set only inside the save callback, so the caller reloads only after the
            // new target has been stored.
            adapter.appSelected = { app ->
                AnalyticsHelper.addedCustomQuickLaunchTarget(activity, app.packageName)
                SaveQuickLaunchTask(app) {
                    activity.setResult(Activity.RESULT_OK)
                    activity.animateClosed()
                }.execute(activity)
            }

            loadApps()
        }

        private fun loadApps() {
            val packageManager = activity.packageManager
            AppInfoLoadTask(packageManager) { apps ->
                adapter.apps = apps
                // The adapter's whole list is replaced, so it is refreshed in full; the list stays
                // hidden behind the progress bar until this callback runs.
                adapter.notifyDataSetChanged()
                recyclerView.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            }.execute(activity)
        }
    }
}
