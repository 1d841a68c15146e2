/*
 * Starts MainActivity with a shared-text intent and checks that only the link inside the text
 * reaches the field. This holds both at launch and when a new intent arrives on a running
 * activity.
 */
package com.priverex.reelsvideodownloader

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import java.time.Duration
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SharedLinkTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private fun share(text: String) =
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    @Test
    fun sharedLinksReachTheFieldOnStartAndAsNewIntents() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, share("see https://www.instagram.com/p/ABC/")).setup()
        rule.waitForIdle()
        // Idles the main looper for a second of fake time so work scheduled within it, including
        // handling of the shared link, runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        rule.onNode(hasSetTextAction() and hasText("https://www.instagram.com/p/ABC/")).assertExists()

        controller.newIntent(share("look https://www.instagram.com/reel/XYZ/"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        rule.onNode(hasSetTextAction() and hasText("https://www.instagram.com/reel/XYZ/")).assertExists()
    }

    @Test
    fun aLinkSharedBeforeHomeIsComposedIsValidatedWhenItShows() {
        // Only create runs before the looper idles, so the link arrives before Home is composed;
        // the field must still show it after start, resume and visible.
        val controller = Robolectric.buildActivity(MainActivity::class.java, share("see https://www.instagram.com/p/ABC/")).create()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        controller.start().resume().visible()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        rule.onNode(hasSetTextAction() and hasText("https://www.instagram.com/p/ABC/")).assertExists()
    }
}
