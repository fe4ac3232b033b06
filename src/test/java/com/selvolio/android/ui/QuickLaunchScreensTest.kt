/*
 * Tests the quick-launch card on the main screen and its two editing screens against the real
 * database and Robolectric's package manager. Apps are faked with installLauncherApp, and targets
 * are read back from the grid's rows or the editor's adapter. RecyclerViews are laid out by hand
 * at a fixed size so their view holders exist. The editor's changes reach the card through the
 * database: Done writes the ranks, and the main screen reloads when the editor's result comes
 * back. The add dialog lists launcher apps that are not yet targets and saves the tapped one.
 */
package com.selvolio.android.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.selvolio.android.R
import com.selvolio.android.data.db.QuickLaunch
import com.selvolio.android.data.db.VpnDatabase
import com.selvolio.android.host.waitFor
import com.selvolio.android.quick_launch.forgetDatabase
import com.selvolio.android.quick_launch.installLauncherApp
import com.selvolio.android.quick_launch.offMainThread
import com.selvolio.android.ui.quick_launch.AddQuickLaunchTargetDialog
import com.selvolio.android.ui.quick_launch.EditQuickLaunchTargetsActivity
import com.selvolio.android.util.drag_drop.DraggableTouchHelper
import com.selvolio.android.view.GridableLinearLayout
import com.selvolio.android.view.QuickLaunchTarget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowVpnService
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class QuickLaunchScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Getters, so each access uses the current database and builds a new 48 by 48 icon.
     */
    private val dao get() = VpnDatabase.getInstance(app).quickLaunchDao()
    private val icon get() = BitmapDrawable(app.resources, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888))

    @Before
    fun fresh() {
        // Each test starts from a forgotten database and with VPN consent given.
        forgetDatabase()
        ShadowVpnService.setPrepareResult(null)
    }

    /** FileProvider keeps each authority's roots for the process; each test has its own files dir. */
    @After
    fun forgetFileProviderRoots() =
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()

    private fun mainScreen(): Pair<MainActivity, GridableLinearLayout> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val grid = main.findViewById<GridableLinearLayout>(R.id.quick_launch_grid)!!
        // The grid is filled asynchronously; waiting for a first target avoids reading an empty
        // card.
        waitFor { grid.targets().isNotEmpty() }
        return main to grid
    }

    /** The grid's targets, row by row. */
    private fun GridableLinearLayout.targets() = (0 until childCount).map { getChildAt(it) as LinearLayout }
            .flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) as QuickLaunchTarget } }

    /**
     * Names of the grid's targets in row order.
     */
    private fun GridableLinearLayout.names() = targets().map { it.target.name }

    private fun RecyclerView.laidOut(): RecyclerView {
        // A fixed 480 by 1600 measure and layout pass creates view holders for the rows that fit,
        // so findViewHolderForAdapterPosition can find them.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 1600)
        return this
    }

    @Test
    fun theCardShowsTheSeededTargetsAndATapOpensTheAppOrItsFallback() {
        installLauncherApp(app, "com.facebook.katana", "Facebook", icon)
        // Registers the installed app's launcher activity for the package-specific launcher intent
        // as well, reusing the entry found by the general launcher query, so a launch by package
        // resolves.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.facebook.katana"),
                app.packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)
                        .first { it.activityInfo.packageName == "com.facebook.katana" })
        val (main, grid) = mainScreen()
        // The seeded targets come first in this order, eight in all on the card.
        assertEquals(listOf("Facebook", "Instagram", "Twitter", "Reddit", "YouTube"), grid.names().take(5))
        assertEquals(8, grid.targets().size)

        grid.targets()[0].performClick()
        val launched = shadowOf(main).nextStartedActivity
        // A launch intent may name the app by package or by component; either must be the
        // installed one.
        assertEquals("com.facebook.katana", launched.`package` ?: launched.component?.packageName)
        grid.targets()[1].performClick()
        val fallback = shadowOf(main).nextStartedActivity
        // The second target has no installed app, so its web link opens instead.
        assertEquals(Intent.ACTION_VIEW, fallback.action)
        assertEquals("https://www.instagram.com/", fallback.dataString)
    }

    @Test
    fun aTapOnAnOldTargetWithNoAppNoFallbackAndNoStoreIsIgnored() {
        // A target saved before fallback links existed keeps none through the upgrades.
        offMainThread { dao.save(QuickLaunch("Mine", "com.example.mine", "", 0, null)) }
        shadowOf(app).checkActivities(true) // as a device does: no app here takes market links
        val (main, grid) = mainScreen()
        grid.targets().first { it.target.name == "Mine" }.performClick()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun editingReordersAndDeletesAndDoneSavesTheRanksForTheCard() {
        val (main, grid) = mainScreen()
        main.findViewById<View>(R.id.edit_button)!!.performClick()
        // The editor is opened for a result; the same intent is used below to return that result.
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(EditQuickLaunchTargetsActivity::class.java.name, request.intent.component!!.className)
        val edit = Robolectric.buildActivity(EditQuickLaunchTargetsActivity::class.java, request.intent).setup().get()
        val list = edit.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { edit.adapter.itemCount > 0 }
        // Calling the touch helper's callbacks directly takes the place of real drags.
        val drag = DraggableTouchHelper(edit.adapter)
        // Lays the list out again first, so a holder exists for the position after earlier
        // changes.
        fun holder(position: Int) = list.laidOut().findViewHolderForAdapterPosition(position)!!

        // Twitter is picked up and dropped where it was: delete it.
        val twitter = holder(2)
        // No onMove comes between selection and clearView, so the drop lands in its own place and
        // the delete prompt opens.
        drag.onSelectedChanged(twitter, ItemTouchHelper.ACTION_STATE_DRAG)
        drag.clearView(list, twitter)
        val asked = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        asked.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // One of seventeen targets is gone once the confirmed delete is applied.
        waitFor { edit.adapter.itemCount == 16 }
        // A long press picks Facebook up, it passes Instagram and is dropped there.
        val facebook = holder(0)
        drag.onSelectedChanged(facebook, ItemTouchHelper.ACTION_STATE_DRAG)
        // Moves the first target over position 1.
        drag.onMove(list, facebook, holder(1))
        list.laidOut()
        drag.clearView(list, facebook)
        // The same dialog is still the latest, so a real move opens no prompt.
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog())
        assertEquals(listOf("Instagram", "Facebook", "Reddit"), edit.adapter.targets.take(3).map { it.name })

        shadowOf(edit).clickMenuItem(R.id.done)
        assertTrue(edit.isFinishing)
        // Done saves ranks 0 to 15 for the sixteen remaining targets, in list order.
        waitFor { offMainThread { dao.list() }.map { it.rank } == (0 until 16).toList() }
        // Even a cancelled result makes the card reload the new order from the database.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null)
        waitFor { grid.names().take(3) == listOf("Instagram", "Facebook", "Reddit") }
    }

    @Test
    fun theAddDialogListsLauncherAppsNotYetTargetsAndATapSavesOne() {
        installLauncherApp(app, "com.facebook.katana", "Facebook", icon)
        installLauncherApp(app, "com.example.mail", "Mail", icon)
        // Started alone, without the main screen.
        val edit = Robolectric.buildActivity(EditQuickLaunchTargetsActivity::class.java).setup().get()
        waitFor { edit.adapter.itemCount > 0 }
        edit.findViewById<View>(R.id.fab).performClick()
        val request = shadowOf(edit).nextStartedActivityForResult
        val dialog = Robolectric.buildActivity(AddQuickLaunchTargetDialog::class.java, request.intent).setup().get()
        val apps = dialog.findViewById<RecyclerView>(R.id.app_list)
        // The app list becomes visible once loading is done.
        waitFor { apps.visibility == View.VISIBLE }
        fun row(i: Int) = apps.laidOut().findViewHolderForAdapterPosition(i)!!.itemView
        // Reads the label of every row, laying the list out again for each.
        val labels = (0 until apps.adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.app_name)!!.text.toString() }
        // Facebook is a target already.
        assertTrue("Mail" in labels)
        assertTrue("Facebook" !in labels)

        row(labels.indexOf("Mail")).performClick()
        // It saves, then slides the card out and closes.
        val end = System.currentTimeMillis() + 10_000
        // Polls in 100 ms steps of looper time, up to 10 s of real time, until the dialog
        // finishes.
        while (!dialog.isFinishing) {
            check(System.currentTimeMillis() < end) { "not closed" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).resultCode)
        // The dialog's OK is handed to the editor, which then reloads its list.
        shadowOf(edit).receiveResult(request.intent, Activity.RESULT_OK, null)
        waitFor { edit.adapter.targets.firstOrNull()?.name == "Mail" }
        // The seventeen seeded targets plus Mail.
        assertEquals(18, edit.adapter.itemCount)
    }
}
