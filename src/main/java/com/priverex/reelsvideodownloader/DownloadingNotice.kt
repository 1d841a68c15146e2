/*
 * Wraps a fixed "Downloading" snackbar as a suspend function value, and showSnackbar suspends
 * until the snackbar is dismissed or times out.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.material.ScaffoldState
import kotlinx.coroutines.CoroutineScope

internal class DownloadingNotice(
    private val scaffoldState: ScaffoldState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scaffoldState.snackbarHostState.showSnackbar("Downloading")
    }
}
