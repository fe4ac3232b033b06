/*
 * Drives the help screens as real activities under Robolectric, with the server from
 * StandInServer.Rule answering their requests. Each launch is checked by popping intents from the
 * application's started-activity queue, so reads through next() or nextStartedActivity must follow
 * the order in which screens start things. openHelp opens help from a screen, takes the config
 * activity off that queue and waits for it to finish, after which the intent for the screen it
 * routed to is next in the queue. waitFor idles the main looper between checks, which lets
 * asynchronous loads land before views are read.
 */
package com.melvinia.beacon.internal.domain

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.Beacon
import com.melvinia.beacon.internal.core.model.BeaconScreens
import com.melvinia.beacon.internal.domain.article.BeaconArticleActivity
import com.melvinia.beacon.internal.domain.config.BeaconConfigActivity
import com.melvinia.beacon.internal.domain.search.BeaconSearchActivity
import com.melvinia.beacon.internal.domain.send.BeaconSendMessageActivity
import com.melvinia.beacon.internal.domain.suggestions.BeaconSuggestionsActivity
import com.melvinia.beacon.ui.BeaconActivity
import com.melvinia.beacon.ui.R
import com.selvolio.android.host.waitFor
import com.selvolio.android.ui.MainActivity
import com.selvolio.server.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The docs screens (config routing, suggestions, search) as the help entry opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DocsScreensTest {
    @get:Rule val standIn = StandInServer.Rule()
    private val app = RuntimeEnvironment.getApplication()

    /** Starts the activity the last startActivity asked for, as the given class, and sets it up. */
    private fun <T : Activity> next(type: Class<T>): T {
        // Consumes the oldest queued intent, so each call sees the launch after the one the
        // previous call took.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        // The activity is built from the captured intent, so its extras reach the screen as they
        // would on a device.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Opens help from a screen of the app, as the app does, and lets the config screen route. */
    private fun openHelp(screen: Class<out Activity> = Activity::class.java, open: (Activity) -> Unit) {
        open(Robolectric.buildActivity(screen).setup().get())
        val config = next(BeaconConfigActivity::class.java)
        // Waiting for the config screen to finish means its routed launch has been requested
        // before the caller reads the queue.
        waitFor { config.isFinishing }
    }

    /**
     * Reads the label with the given id from each direct child, in order; a child without that
     * view fails the test through !!.
     */
    private fun ViewGroup.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id)!!.text.toString() }

    @Test
    fun suggestionsListTheServersAndATapOpensTheArticle() {
        openHelp { BeaconActivity.open(it) }
        val screen = next(BeaconSuggestionsActivity::class.java)
        val list = screen.findViewById<ViewGroup>(R.id.beacon_suggestions_container)!!
        waitFor { list.childCount > 0 }
        assertEquals(listOf("The VPN won't connect", "Choosing a region", "Service status"), list.texts(R.id.suggestion_item_label))

        // The first row is the first title above, whose article id is a1.
        list.getChildAt(0).performClick()
        val article = shadowOf(app).nextStartedActivity
        assertEquals(BeaconArticleActivity::class.java.name, article.component!!.className)
        assertEquals("a1", article.getStringExtra("com.melvinia.beacon.ARTICLE_ID"))

        // Submitting with the search IME action launches the search screen with the typed term.
        screen.findViewById<EditText>(R.id.search_view)!!.run { setText("membership"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        assertEquals("membership", shadowOf(app).nextStartedActivity.getStringExtra("com.melvinia.beacon.SEARCH_TERM"))
        screen.findViewById<View>(R.id.suggestion_get_in_touch)!!.performClick()
        assertEquals(BeaconSendMessageActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun searchListsAppendsASecondPageOnScrollAndShowsAnEmptyResult() {
        val screen = Robolectric.buildActivity(BeaconSearchActivity::class.java,
                BeaconSearchActivity.createIntent(app, "membership")).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.beacon_data_recycler_view)!!
        // The first page of results for membership has five rows.
        waitFor { list.adapter!!.itemCount == 5 }
        val removed = mutableListOf<Int>()
        // Records where rows are removed, to show which row the second page replaces.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { removed += positionStart }
        })
        list.scrollToPosition(4)
        // The second page is appended below the first (the loading row gone from its own position).
        waitFor { list.adapter!!.itemCount == 6 && list.adapter!!.getItemViewType(5) == R.layout.hs_beacon_view_search_item }
        // Exactly one removal, at position 5: the loading row after the five results. After it the
        // list has six rows, and the last one is a search item.
        assertEquals(listOf(5), removed)

        // A term with no results hides the list and shows the message view instead.
        screen.findViewById<EditText>(R.id.search_view)!!.run { setText("zebra"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        val message = screen.findViewById<View>(R.id.beacon_data_message_view)!!
        waitFor { message.visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
        assertTrue(app.getString(R.string.hs_beacon_search_empty) in (message as ViewGroup).texts())
    }

    @Test
    fun configRoutesAsTheSelectorSaysAndAFailureOffersRetry() {
        // Opening help from the main screen's help tab routes to the contact form, and the
        // customer is registered on the server under Beacon.email().
        openHelp(MainActivity::class.java) { it.findViewById<View>(com.selvolio.android.R.id.tab_help)!!.performClick() }
        assertEquals(BeaconSendMessageActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(Beacon.email() in standIn.server.customers)

        // An article selector with id a2 routes straight to the article screen with that id.
        openHelp { BeaconActivity.open(it, BeaconScreens.ARTICLE_SCREEN, arrayListOf("a2")) }
        assertEquals("a2", shadowOf(app).nextStartedActivity.getStringExtra("com.melvinia.beacon.ARTICLE_ID"))

        // Rebuilding Beacon with this id makes the config load fail.
        Beacon.Builder().withBeaconId("beacon-9").build() // a beacon the stand-in doesn't know
        val config = Robolectric.buildActivity(BeaconConfigActivity::class.java,
                Intent(app, BeaconConfigActivity::class.java)).setup().get()
        val error = config.findViewById<ViewGroup>(R.id.beacon_config_error_view)!!
        waitFor { error.visibility == View.VISIBLE }
        // single() fails unless the error view has exactly one Button among its direct children.
        val retry = (0 until error.childCount).map { error.getChildAt(it) }.filterIsInstance<Button>().single()
        assertEquals(View.VISIBLE, retry.visibility)
        // On failure the config screen stays open to offer the retry rather than routing.
        assertTrue(!config.isFinishing)
    }

    /**
     * Unlike texts(id) above, this skips children that are not TextViews instead of failing.
     */
    private fun ViewGroup.texts() = (0 until childCount).mapNotNull { (getChildAt(it) as? TextView)?.text?.toString() }
}
