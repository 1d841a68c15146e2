/*
 * Runs MainActivity under Robolectric and taps each Home app-bar icon, checking the intent each
 * one starts. The icons open a store developer page, the app's store page, a share chooser around
 * a send intent carrying that store link, and the saved media page. Intents are read from the
 * shadow application's queue of started activities.
 */
package com.priverex.reelsvideodownloader

import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The four app-bar icons on Home. */
@RunWith(RobolectricTestRunner::class)
class AppBarTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so each use fetches the shadow of the current application.
     */
    private val app get() = shadowOf(getApplicationContext<MyApp>())

    private fun tap(node: SemanticsNodeInteraction): Intent {
        rule.waitForIdle()
        // Clearing first means the returned intent is the one this click started, not one left
        // from an earlier tap.
        app.clearNextStartedActivities()
        node.performClick()
        rule.waitForIdle()
        return app.nextStartedActivity
    }

    @Test
    fun appBarIcons() {
        val store = "https://play.google.com/store/apps/details?id=com.priverex.reelsvideodownloader"
        // Two nodes share the Profile description: index 0 opens the developer page and index 1
        // shares the app.
        val profiles = rule.onAllNodesWithContentDescription("Profile")

        val more = tap(profiles[0])
        assertEquals(Intent.ACTION_VIEW, more.action)
        assertTrue(more.dataString!!.startsWith("https://play.google.com/store/apps/dev?id="))

        val rate = tap(rule.onNodeWithContentDescription("Rate & Review"))
        assertEquals(Intent.ACTION_VIEW, rate.action)
        assertEquals(store, rate.dataString)

        val share = tap(profiles[1])
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        val inner = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, inner.action)
        assertTrue(inner.getStringExtra(Intent.EXTRA_TEXT)!!.contains(store))

        rule.onNodeWithContentDescription("Saved").performClick()
        rule.onNodeWithText("Downloaded Media").assertExists()
    }
}
