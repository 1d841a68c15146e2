/*
 * Shows a snackbar with the message fixed at construction, suspending until it leaves the host,
 * and the scope argument is never read.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.material.ScaffoldState
import kotlinx.coroutines.CoroutineScope

internal class MessageSnackbar(
    private val scaffoldState: ScaffoldState,
    private val message: String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scaffoldState.snackbarHostState.showSnackbar(message)
    }
}
