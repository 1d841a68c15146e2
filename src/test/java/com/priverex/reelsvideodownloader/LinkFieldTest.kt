/*
 * Checks link-field validation through the UI and through validate directly. Plain words are
 * flagged Invalid Link, and an @name or profile link offers Profile Picture and Story. Text before
 * a link is cut away, a link without https is flagged, and the clipboard button pastes a link.
 */
package com.priverex.reelsvideodownloader

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LinkFieldTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Clears before typing so each case starts from an empty field; waitForIdle lets validation
     * recompose before the asserts.
     */
    private fun type(text: String) {
        rule.onNode(hasSetTextAction()).performTextClearance()
        rule.onNode(hasSetTextAction()).performTextInput(text)
        rule.waitForIdle()
    }

    @Test
    fun fieldFlagsInvalidLinksOffersOptionsForProfilesAndPastes() {
        type("abc")
        rule.onNodeWithText("Invalid Link").assertExists()
        rule.onNodeWithText("Story").assertDoesNotExist()

        type("@someone")
        rule.onNodeWithText("Profile Picture").assertExists()
        rule.onNodeWithText("Story").assertExists()

        type("Link:HTTPS://WWW.INSTAGRAM.COM/P/ABC/")
        rule.onNode(hasSetTextAction() and hasText("HTTPS://WWW.INSTAGRAM.COM/P/ABC/")).assertExists()

        type("www.instagram.com/p/x/")
        // Polled rather than asserted at once, so a message that appears only after more frames is
        // still caught.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("Link must start from https://")).fetchSemanticsNodes().isNotEmpty() }

        val clipboard = rule.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("link", "https://www.instagram.com/someone/"))
        // The paste button carries the Contact Administrator description.
        rule.onNodeWithContentDescription("Contact Administrator").performClick()
        rule.onNode(hasSetTextAction() and hasText("https://www.instagram.com/someone/")).assertExists()
        rule.onNodeWithText("Story").assertExists()

        // a shared link is held before it is validated: Download flags one that no URI takes
        rule.runOnUiThread { rule.activity.homeViewModel.link.value = "https://www.instagram.com/p/a b/" }
        rule.onNodeWithText("Download").performClick()
        rule.onNodeWithText("Invalid Link").assertExists()
    }

    @Test
    fun validateAcceptsProfilesAndLeavesPartialAndMediaLinksUnflagged() {
        val homeViewModel = rule.activity.homeViewModel
        // Sets the link, runs validate, and checks both its return value and the error it writes
        // into state; an empty error means none was set.
        fun check(text: String, accepted: Boolean, error: String = "") {
            val state = mutableStateOf("")
            homeViewModel.link.value = text
            assertEquals(text, accepted, validate(text, state, homeViewModel))
            assertEquals(text, error, state.value)
        }
        // Partial links and media links return false but leave the error empty; only plain text,
        // or a full link matching no accepted form, gets Invalid Link.
        check("https://www.insta", false)
        check("https://instagram.com/p/ABC/", false)
        check("https://www.instagram.com/someone/reel/ABC/", false)
        check("https://www.instagram.com/someone", true)
        check("https://www.instagram.com/someone/", true)
        check("https://www.instagram.com/a/b/", false, "Invalid Link")
        check("@someone", true)
        check("abc", false, "Invalid Link")
        check("https://www.instagram.com/p/a b/", false, "Invalid Link")

        // Text before a link is dropped: validate returns false and rewrites homeViewModel.link to
        // the bare link.
        check("see https://www.instagram.com/p/ABC/", false)
        assertEquals("https://www.instagram.com/p/ABC/", homeViewModel.link.value)
    }
}
