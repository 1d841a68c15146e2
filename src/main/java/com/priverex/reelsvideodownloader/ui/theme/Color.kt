/*
 * Two purple shades used as the theme's primary and secondary colors.
 */
package com.priverex.reelsvideodownloader.ui.theme

import androidx.compose.ui.graphics.Color

val purple200 = Color(0xFFBB86FC)
val purple500 = Color(0xFF6200EE)
