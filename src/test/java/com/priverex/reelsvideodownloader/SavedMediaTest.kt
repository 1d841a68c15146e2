/*
 * Fills the IG Saver folders under the public Download and Documents directories with small JPEGs
 * and checks the saved media page. It shows Empty with no files, and lists only photos that decode
 * and videos whose JPEG thumbnail sits under Documents. A tapped photo opens in a viewer, and
 * selected items are shared after a long press. Back first leaves selection mode, then the page.
 */
package com.priverex.reelsvideodownloader

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.os.Environment.getExternalStoragePublicDirectory
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.longClick
import androidx.test.core.app.ApplicationProvider.getApplicationContext
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBitmapFactory
import java.io.File

/** The saved media page, reached from Home's "Saved" icon. */
@RunWith(RobolectricTestRunner::class)
class SavedMediaTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private val app get() = shadowOf(getApplicationContext<MyApp>())
    /**
     * Saved items are found as the nodes that take a long click.
     */
    private val items = SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)
    /**
     * In selection mode the share control is a button without a content description, unlike the
     * back icon.
     */
    private val share = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button) and
        SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)

    private val back get() = rule.onNodeWithContentDescription("Navigate to Previous Page")

    /**
     * Writes an 8 by 8 JPEG into a public directory's IG Saver folder and returns the file, so
     * callers can overwrite it.
     */
    private fun jpeg(dir: String, name: String) = File(getExternalStoragePublicDirectory(dir), "IG Saver/$name").apply {
        parentFile!!.mkdirs()
        outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
    }

    private fun openSaved() {
        rule.onNodeWithContentDescription("Saved").performClick()
        // Either outcome ends the wait, so the same helper serves both the empty and the filled
        // page.
        rule.waitUntil(5000) { rule.onAllNodes(items).fetchSemanticsNodes().isNotEmpty() ||
            rule.onAllNodesWithText("Empty").fetchSemanticsNodes().isNotEmpty() }
    }

    @Before
    fun storage() {
        alignPublicStorage()
        ShadowBitmapFactory.setAllowInvalidImageData(false) // a file that is no image decodes to null, as on a device
    }

    @Test
    fun savedMediaPage() {
        openSaved()
        rule.onNodeWithText("Empty").assertExists()
        back.performClick()

        jpeg(Environment.DIRECTORY_DOWNLOADS, "photo.jpg")
        jpeg(Environment.DIRECTORY_DOWNLOADS, "clip.mp4") // content is irrelevant, only its thumbnail is decoded
        jpeg(Environment.DIRECTORY_DOCUMENTS, "clip.jpg")
        jpeg(Environment.DIRECTORY_DOWNLOADS, "nothumb.mp4") // no thumbnail: skipped
        jpeg(Environment.DIRECTORY_DOWNLOADS, "partial.jpg").writeText("not yet a jpeg") // undecodable: skipped
        openSaved()
        // Two items remain: photo.jpg, and clip.mp4 with its thumbnail clip.jpg from Documents;
        // nothumb.mp4 and partial.jpg are left out.
        rule.onAllNodes(items).assertCountEquals(2)
        rule.onNodeWithText("Play Video").assertExists()
        // The photo is the item with no Play Video text beside it.
        val photo = rule.onNode(items and !hasAnySibling(hasText("Play Video")))

        app.clearNextStartedActivities()
        photo.performClick()
        rule.waitForIdle()
        val view = app.nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("image/*", view.type)
        assertEquals("photo.jpg", view.data!!.lastPathSegment)

        // Share appears only after a long press starts selection.
        rule.onNode(share).assertDoesNotExist()
        photo.performTouchInput { longClick() }
        rule.onNode(share).performClick()
        rule.waitForIdle()
        val send = app.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        // Only the long-pressed photo is selected, so exactly one URI is sent.
        assertEquals(listOf("photo.jpg"), send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.lastPathSegment })

        back.performClick()
        // The first Back ends selection and keeps the page; the second returns Home.
        rule.onNode(share).assertDoesNotExist()
        rule.onNodeWithText("Downloaded Media").assertExists()
        back.performClick()
        rule.onNodeWithText("Instagram Saver").assertExists()
        rule.onNodeWithText("Download").assertExists()
    }
}
