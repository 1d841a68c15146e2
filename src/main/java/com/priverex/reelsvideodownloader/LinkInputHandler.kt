/*
 * Reacts to each edit of the link text by storing validate's result in the shared visibility
 * state, then warns by snackbar about links without a scheme.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LinkInputHandler(
    private val homeViewModel: HomeViewModel,
    private val coroutine: CoroutineScope,
    private val showProfilePictureAndDownloadOption: MutableState<Boolean>,
    private val scaffoldState: ScaffoldState
) : (String) -> Unit {
    override fun invoke(link: String) {
        showProfilePictureAndDownloadOption.value =
            validate(link, homeViewModel.error, homeViewModel)
        // Only a "www" prefix gets the snackbar, which is launched so this non-suspending callback
        // returns at once.
        if (link.startsWith("www")) {
            coroutine.launch { scaffoldState.snackbarHostState.showSnackbar("Link must start from https://") }
        }
    }
}
