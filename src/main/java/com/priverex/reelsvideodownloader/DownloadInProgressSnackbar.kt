/*
 * Wraps a fixed "Download in progress" snackbar as a suspend function value, and the scope
 * argument is never read.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.material.ScaffoldState
import kotlinx.coroutines.CoroutineScope

internal class DownloadInProgressSnackbar(
    private val scaffoldState: ScaffoldState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scaffoldState.snackbarHostState.showSnackbar("Download in progress")
    }
}
