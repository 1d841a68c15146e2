/*
 * Holds the title text, back arrow and white share icon for the downloaded media screen as
 * composable lambdas built once per object.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.outlined.Share
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

object ComposableSingletonsMediasPage {
    internal val title: @Composable () -> Unit = {
        Text("Downloaded Media")
    }

    internal val backIcon: @Composable () -> Unit = {
        Icon(
            Icons.Default.ArrowBack, "Navigate to Previous Page"
        )
    }

    internal val shareIcon: @Composable () -> Unit = {
        Icon(
            Icons.Outlined.Share, null,
            tint = Color.White
        )
    }
}
