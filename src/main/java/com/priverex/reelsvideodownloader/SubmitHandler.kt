package com.priverex.reelsvideodownloader

import androidx.compose.material.ScaffoldState
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class SubmitHandler(
    private val navController: NavHostController,
    private val coroutine: CoroutineScope,
    private val scaffoldState: ScaffoldState
) : (String) -> Unit {
    /**
     * Checks are substring matches, so case matters: "login" alone does not navigate.
     */
    override fun invoke(message: String) {
        // A malformed response goes straight to the login page without a message
        if (message.contains("malformed")) {
            navController.navigate(Page.Login.route)
            return
        }
        // Launched so the snackbar does not block navigation; it replaces the "Downloading" one, so
        // it is shown on the host even as the login route opens.
        coroutine.launch {
            scaffoldState.snackbarHostState.currentSnackbarData?.dismiss()
            scaffoldState.snackbarHostState.showSnackbar(message)
        }
        if (message.contains("Login")) {
            navController.navigate(Page.Login.route)
        }
    }
}
