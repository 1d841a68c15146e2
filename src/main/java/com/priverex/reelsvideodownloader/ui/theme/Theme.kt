/*
 * Wraps content in a light Material theme with purple500 as primary and purple200 as secondary;
 * other colors keep the lightColors defaults.
 */
package com.priverex.reelsvideodownloader.ui.theme

import androidx.compose.material.MaterialTheme
import androidx.compose.material.lightColors
import androidx.compose.runtime.Composable

@Composable
fun ReelsVideoStorySaverForInstagramTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colors = lightColors(primary = purple500, secondary = purple200),
        content = content
    )
}
