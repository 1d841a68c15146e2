/*
 * Holds a composable lambda built once as a field of this object, which draws the paste icon from
 * a drawable resource tinted purple200.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.priverex.reelsvideodownloader.ui.theme.purple200

object ComposableSingletonsFieldView {
    internal val pasteIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_content_paste_black_24dp),
            "Paste",
            tint = purple200
        )
    }
}
