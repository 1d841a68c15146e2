package com.priverex.reelsvideodownloader

/**
 * The screens of the nav host, each under its own route.
 */
sealed class Page(val route: String) {
    /**
     * These strings are what the nav graph and popBackStack match on, so each must stay unique.
     */
    object Home : Page("home")
    object Login : Page("login")
    object Medias : Page("medias")
}
