/*
 * Pairs an image bitmap and a selection flag with a file.
 */
package com.priverex.reelsvideodownloader.composables

import androidx.compose.ui.graphics.ImageBitmap
import java.io.File

data class Media(
    val image: ImageBitmap,
    val isSelected: Boolean,
    val mainFile: File
)
