/*
 * Checks the Login screen and logout under Robolectric. Login is completed by setting the
 * ds_user_id cookie and calling the WebView client's onPageFinished by hand, which stores the
 * session and returns Home. Logout asks for confirmation, and only Yes clears isLogin and the
 * cookies, so the icon leads back to Login.
 */
package com.priverex.reelsvideodownloader

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.view.children
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The Login screen's WebView in this view tree, if it shows. */
internal fun View.webView(): WebView? =
    this as? WebView ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.webView() }

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Waits for composition so the AndroidView's WebView exists before the view tree is searched.
     */
    private fun loginPage(): WebView? {
        rule.waitForIdle()
        return rule.activity.window.decorView.webView()
    }

    /**
     * Blocks for isLogin's first value; callers poll it through waitUntil because the DataStore
     * write lands asynchronously.
     */
    private fun isLogin() = runBlocking { rule.activity.homeViewModel.isLogin.first() }

    @Test
    fun loginPageStoresTheSessionAndReturnsHome() {
        rule.onNodeWithContentDescription("Login & Logout").performClick()
        val webView = loginPage()!!
        rule.onNodeWithText("Download").assertDoesNotExist()

        CookieManager.getInstance().setCookie(baseURL, "ds_user_id=1001")
        // No page loads in the test, so the client's callback is called directly, with the cookie
        // already in place.
        shadowOf(webView).webViewClient.onPageFinished(webView, baseURL)
        rule.waitForIdle()
        rule.onNodeWithText("Download").assertExists()
        rule.waitUntil(5_000) { isLogin() }
    }

    @Test
    fun logoutAsksFirstThenClearsTheSession() {
        // Both the cookie and the stored session are set, so logout has something to clear in
        // each.
        CookieManager.getInstance().setCookie(baseURL, "ds_user_id=1001")
        rule.activity.homeViewModel.login("ds_user_id=1001")
        rule.waitUntil(5_000) { isLogin() }

        rule.onNodeWithContentDescription("Login & Logout").performClick()
        rule.onNodeWithText("Are you sure you want to logout?").assertExists()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("Are you sure you want to logout?").assertDoesNotExist()
        assertTrue(isLogin())

        rule.onNodeWithContentDescription("Login & Logout").performClick()
        rule.onNodeWithText("Yes").performClick()
        rule.waitUntil(5_000) { !isLogin() }
        // The cookies are removed on the main thread once DataStore's write returns.
        rule.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); CookieManager.getInstance().getCookie(baseURL) == null }
        rule.onNodeWithText("Are you sure you want to logout?").assertDoesNotExist()
        rule.onNodeWithContentDescription("Login & Logout").performClick()
        // After logout the icon opens Login again instead of the dialog.
        assertNotNull(loginPage())
    }
}
