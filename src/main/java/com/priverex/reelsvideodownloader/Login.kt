package com.priverex.reelsvideodownloader

import android.webkit.CookieManager
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavHostController

/**
 * The service's own login page in a WebView. Once its cookies hold a session (ds_user_id), they
 * are stored through the view model and the app goes back to Home.
 */
@Composable
fun Login(navController: NavHostController, homeViewModel: HomeViewModel) {
    AndroidView(
        factory = { context ->
            CookieManager.getInstance().setAcceptCookie(true)
            WebView(context).apply {
                settings.javaScriptEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String) {
                        // Cookies are read for baseURL after every finished page, so a redirect
                        // that ends sign-in on any page still closes this screen.
                        val cookies = CookieManager.getInstance().getCookie(baseURL)
                        // Only ds_user_id counts as a session. Cookies set before sign-in do not
                        // trigger the store.
                        if (cookies != null && cookies.contains("ds_user_id")) {
                            homeViewModel.login(cookies)
                            // Pops back to the existing Home entry instead of pushing a new one,
                            // so Back from Home does not reopen Login.
                            navController.popBackStack(route = Page.Home.route, inclusive = false)
                        }
                    }
                }
                // Joined by plain concatenation, so baseURL has to end in '/'.
                loadUrl(baseURL + "accounts/login/")
            }
        },
        modifier = Modifier.fillMaxSize()
    )
}
