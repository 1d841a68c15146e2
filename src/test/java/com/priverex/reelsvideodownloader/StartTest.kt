/*
 * Launches MainActivity under Robolectric through the Compose rule, then checks four startup
 * effects in one test: the home screen texts, the storage permissions asked for last, a non-null
 * mInterstitialAd field and a registered download-complete receiver.
 */
package com.priverex.reelsvideodownloader

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startOpensHomeAsksPermissionsLoadsTheAdAndListensForDownloads() {
        rule.onNodeWithText("Instagram Saver").assertExists()
        rule.onNodeWithText("Username or Link").assertExists()
        rule.onNodeWithText("Download").assertExists()
        val activity = rule.activity
        // Only the most recent permission request is compared, and it must list read before write
        // exactly.
        assertArrayEquals(
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(activity).lastRequestedPermission.requestedPermissions
        )
        // The field is private, so it is opened by reflection; renaming it in MainActivity breaks
        // this line at run time, not at compile time.
        assertNotNull(MainActivity::class.java.getDeclaredField("mInterstitialAd").apply { isAccessible = true }.get(activity))
        assertTrue(shadowOf(activity.application).hasReceiverForIntent(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)))
    }
}
