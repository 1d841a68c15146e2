/*
 * Shows a "Downloading" snackbar and suspends the caller until the snackbar leaves the host, and
 * the scope argument is unused.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.material.ScaffoldState
import kotlinx.coroutines.CoroutineScope

internal class DownloadingSnackbar(
    private val scaffoldState: ScaffoldState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scaffoldState.snackbarHostState.showSnackbar("Downloading")
    }
}
