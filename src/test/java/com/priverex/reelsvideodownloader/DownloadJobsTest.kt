/*
 * Drives MainActivity end to end under Robolectric: text goes into the link field, Download is
 * tapped, and the shadow DownloadManager's requests are read back as media name and destination.
 * The tests treat request ids as consecutive from 0, so each one passes the index where the next
 * batch should start. Completion is faked by broadcasting ACTION_DOWNLOAD_COMPLETE with a chosen
 * id. batchDone sets the status directly so the next Download is not refused as in progress.
 */
package com.priverex.reelsvideodownloader

import android.app.DownloadManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.webkit.CookieManager
import androidx.compose.material.DrawerState
import androidx.compose.material.DrawerValue
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarHostState
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.navigation.NavHostController
import androidx.navigation.compose.ComposeNavigator
import androidx.navigation.compose.composable
import androidx.navigation.createGraph
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBitmapFactory
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp") // room for the media and file pagers below the Download button
class DownloadJobsTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val vm get() = rule.activity.homeViewModel
    private val dm get() = shadowOf(rule.activity.downloadManager)

    @Before fun setUp() = StandIn.start()

    /**
     * Runs pending main-looper work; waitFor does this before every check so posted work runs
     * between checks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun waitFor(cond: () -> Boolean) = rule.waitUntil(10_000) { idle(); cond() }
    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    /**
     * The cookie Login's page-finished check looks for, set without opening the login page.
     */
    private fun login() = CookieManager.getInstance().setCookie(baseURL, "ds_user_id=1001")
    private fun onLogin() = rule.activity.window.decorView.webView() != null

    /** Types [link], picks [chip], taps Download; [seen]: a snackbar to catch frame by frame as Home leaves. */
    private fun submit(link: String, chip: String? = null, seen: String? = null) {
        rule.onNode(hasSetTextAction()).performTextReplacement(link)
        chip?.let { rule.onNodeWithText(it).performClick() }
        // With a snackbar to catch, auto-advance is turned off so frames are stepped one at a time
        // and a short-lived message is not missed before Home leaves.
        rule.mainClock.autoAdvance = seen == null
        rule.onNodeWithText("Download").performClick()
        seen?.let { waitFor { rule.mainClock.advanceTimeByFrame(); shows(it) }; rule.mainClock.autoAdvance = true }
    }

    // Waits for `count` requests after the first `from` and returns all from there as "<media> > <dir>/IG Saver/<star>.<ext>".
    private fun awaitRequests(from: Int, count: Int): List<String> {
        waitFor { dm.requestCount >= from + count }
        idle()
        // Returns every request from the start index on, so any extra request beyond count also
        // appears and fails the list comparison.
        return (from until dm.requestCount).map { id ->
            shadowOf(dm.getRequest(id.toLong())).run {
                uri.toString().substringAfter("stand-in.test/") + " > " +
                    destination.path!!.split("/").takeLast(3).joinToString("/").replace(Regex("\\d+_\\d+\\."), "*.")
            }
        }
    }

    private fun complete(vararg ids: Long) {
        ids.forEach {
            // Sends the broadcast a finished download produces; an id the app never enqueued, such
            // as 99, checks that unknown ids are ignored.
            rule.activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, it))
        }
        idle()
    }

    /** Ends the current batch as its completion would, so the next Download is accepted. */
    private fun batchDone() { vm.statusFlow.value = Status.Downloaded; rule.waitForIdle() }

    /**
     * Reads the activity's private interstitial ad field by reflection, so a test can tell whether
     * a new ad object replaced the old one.
     */
    private val ad get() = MainActivity::class.java.getDeclaredField("mInterstitialAd")
        .apply { isAccessible = true }.get(rule.activity)

    /**
     * Photos go to Download, while a video's thumbnail goes to Documents and the video itself to
     * Download, in media order.
     */
    @Test fun postByLink() {
        submit("https://www.instagram.com/p/PHOTO1/")
        waitFor { shows("Downloading") }
        assertEquals(listOf("photo1.jpg > Download/IG Saver/*.jpg"), awaitRequests(0, 1))
        // a second Download while the batch runs starts nothing
        submit("https://www.instagram.com/p/PHOTO1/")
        waitFor { shows("Download in progress") }
        assertEquals(1, dm.requestCount)
        batchDone()

        submit("https://www.instagram.com/reel/GVIDEO1/")
        assertEquals(listOf("gvideo1.jpg?w=1080 > Documents/IG Saver/*.jpg", "gvideo1.mp4 > Download/IG Saver/*.mp4"),
            awaitRequests(1, 2))
        batchDone()

        submit("https://www.instagram.com/p/CAROUSEL1/")
        assertEquals(listOf("carousel1a.jpg > Download/IG Saver/*.jpg",
            "carousel1b.jpg > Documents/IG Saver/*.jpg", "carousel1b.mp4 > Download/IG Saver/*.mp4",
            "carousel1c.jpg > Download/IG Saver/*.jpg"), awaitRequests(3, 4))
        batchDone()

        // A post answered with 404 sends the app to Login and enqueues nothing, so the count stays
        // at 1 + 2 + 4 = 7.
        submit("https://www.instagram.com/p/NOPE1/")
        waitFor { onLogin() }
        assertTrue(!shows("Download"))
        assertEquals(7, dm.requestCount)
    }

    @Test fun storiesAndProfilePicture() {
        submit("@alice", seen = "Login Required")
        waitFor { !shows("Download") }
        assertTrue(onLogin())
        login()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitFor { shows("Download") }
        rule.onNodeWithText("Download").performClick()
        assertEquals(listOf("alice_hd.jpg > Download/IG Saver/*.jpg"), awaitRequests(0, 1))
        batchDone()

        // With the Story chip, a profile link lists stories instead of downloading them: status
        // reaches UrlLoaded and each story has its own button.
        submit("https://www.instagram.com/alice", chip = "Story")
        waitFor { vm.statusFlow.value == Status.UrlLoaded }
        rule.onNodeWithText("Download Image").performClick()
        assertEquals(listOf("story3001.jpg > Download/IG Saver/*.jpg"), awaitRequests(1, 1))
        // Scrolls the story pager to its second page, which holds a video story.
        rule.onNode(hasScrollToIndexAction() and hasAnyDescendant(hasText("Download Image"))).performScrollToIndex(1)
        rule.onNodeWithText("Download Video").assertExists()
        batchDone()
        submit("https://www.instagram.com/stories/alice") // no story id: every story
        waitFor { vm.statusFlow.value == Status.UrlLoaded }
        batchDone()

        // A story link with an id downloads that one story at once, thumbnail then video, as ids 2
        // and 3.
        submit("https://www.instagram.com/stories/alice/3002")
        assertEquals(listOf("story3002.jpg > Documents/IG Saver/*.jpg", "story3002.mp4 > Download/IG Saver/*.mp4"),
            awaitRequests(2, 2))
    }

    /**
     * A batch ends only when all its ids have completed. After 99, 0, 2 and 3 there is no toast
     * and no Downloaded status, and the ad is unchanged; id 1 finishes the batch.
     */
    @Test fun downloadCompletion() {
        submit("https://www.instagram.com/p/CAROUSEL1/") // ids: 0 photo, 1 thumbnail, 2 video, 3 photo
        awaitRequests(0, 4)
        val firstAd = ad
        complete(99, 0, 2, 3)
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertTrue(vm.statusFlow.value != Status.Downloaded)
        assertSame(firstAd, ad)
        complete(1)
        assertEquals("Downloaded & Saved in Gallery", ShadowToast.getTextOfLatestToast())
        waitFor { vm.statusFlow.value == Status.Downloaded }

        submit("https://www.instagram.com/p/GPHOTO1/")
        awaitRequests(4, 1)
        complete(4)
        // One toast per finished batch: the carousel's and this one.
        assertEquals(2, ShadowToast.shownToastCount())
        waitFor { vm.statusFlow.value == Status.Downloaded }
        // After two finished batches the ad field holds a non-null object other than the one read
        // before the first finished.
        assertTrue(firstAd != null && ad != null && ad !== firstAd)
    }

    /**
     * Writes files at the three requested destinations, then checks Home's pager of saved files.
     * Tapping the photo views it, Play Video opens the mp4, and Share sends all three files in
     * vm.files order.
     */
    @Test fun downloadedFilesOnHome() {
        // Puts the public directories under the root FileProvider serves, so content URIs can be
        // built for these files.
        alignPublicStorage()
        ShadowBitmapFactory.setAllowInvalidImageData(false) // a file that is no image decodes to null, as on a device
        submit("https://www.instagram.com/p/GSIDECAR1/")
        awaitRequests(0, 3)
        for (id in 0L..2L) File(shadowOf(dm.getRequest(id)).destination.path!!).run {
            parentFile!!.mkdirs()
            if (id == 1L) writeText("not a jpeg") // a broken thumbnail: the video's page shows only its button
            else outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        complete(0, 1, 2)
        // The intents are matched against this order: names[0] is the photo and names[1] the
        // video.
        val names = vm.files.map { it.name }
        val started = { shadowOf(rule.activity.application).nextStartedActivity }

        // The photo is the one clickable node with neither text nor a content description.
        rule.onNode(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text) // the photo
            and SemanticsMatcher.keyNotDefined(SemanticsProperties.ContentDescription)).performClick()
        started().run { assertEquals(Intent.ACTION_VIEW, action); assertTrue(type!!.startsWith("image/")); assertEquals(names[0], data!!.lastPathSegment) }

        rule.onNode(hasScrollToIndexAction()).performScrollToIndex(1)
        rule.onNodeWithText("Play Video").performClick()
        started().run { assertEquals(Intent.ACTION_VIEW to "video/mp4", action to type); assertEquals(names[1], data!!.lastPathSegment) }

        rule.onNodeWithContentDescription("Share").performClick()
        val send = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals(names, send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.map { it.lastPathSegment })
    }

    /**
     * Each failure must reach onFailed and leave the status at UnInitialized, with nothing
     * enqueued. The cases are a 404 post, a body that is not JSON, an unknown profile, and a
     * cookie header OkHttp refuses.
     */
    @Test fun failuresReachTheUser() {
        val failures = mutableListOf<String>()
        // Waits for the next reported message, checks the status and removes the message so the
        // next call sees the following one.
        fun failure(): String {
            waitFor { failures.isNotEmpty() }
            assertEquals(Status.UnInitialized, vm.statusFlow.value)
            return failures.removeAt(0)
        }
        vm.getPostDownloadLink(baseURL + "p/NOPE1/") { failures += it }
        assertTrue(failure().contains("404"))
        vm.getPostDownloadLink("https://media.stand-in.test/photo1.jpg") { failures += it } // not JSON
        // For this failure the reported text is only the exception's class name.
        assertEquals("MalformedJsonException", failure())
        login()
        vm.fetchStoriesOrProfilePicture("nobody", onFailed = { failures += it })
        assertTrue(failure().contains("404"))
        CookieManager.getInstance().setCookie(baseURL, "n=\u00e9") // a header value OkHttp refuses
        vm.fetchStoriesOrProfilePicture("alice", onFailed = { failures += it })
        assertEquals("IllegalArgumentException", failure())
        assertEquals(0, dm.requestCount)
        CookieManager.getInstance().removeAllCookies(null)
        login()

        // an unknown story id: a message on Home, nothing enqueued
        submit("https://www.instagram.com/stories/alice/9999")
        waitFor { shows("HTTP 404 Error") }
        assertTrue(shows("Download") && !onLogin())
        assertEquals(0, dm.requestCount)

        // SubmitHandler (@name): "malformed" goes to Login without a message; other messages are only shown
        for ((message, route, shown) in listOf(Triple("x malformed", "login", null), Triple("HTTP 404 Error", "home", "HTTP 404 Error"))) {
            val nav = NavHostController(rule.activity).apply {
                navigatorProvider.addNavigator(ComposeNavigator())
                graph = createGraph(startDestination = "home") { composable("home") {}; composable("login") {} }
            }
            val snackbars = SnackbarHostState()
            // Dispatchers.Unconfined starts any coroutine at once on this thread, so results can
            // be checked right after the call.
            SubmitHandler(nav, CoroutineScope(Dispatchers.Unconfined), ScaffoldState(DrawerState(DrawerValue.Closed), snackbars))(message)
            assertEquals(route, nav.currentDestination?.route)
            assertEquals(shown, snackbars.currentSnackbarData?.message)
        }

        // a story link while logged out goes to Login
        CookieManager.getInstance().removeAllCookies(null)
        submit("https://www.instagram.com/stories/alice/3001")
        waitFor { !shows("Download") }
        assertTrue(onLogin())
    }
}
