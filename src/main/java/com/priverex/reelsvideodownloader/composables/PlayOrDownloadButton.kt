/*
 * Draws a translucent black pill button centred in its parent Box, with an icon chosen from the
 * label, the label itself and a click action.
 */
package com.priverex.reelsvideodownloader.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.priverex.reelsvideodownloader.R

/**
 * As a BoxScope extension it can only be called inside a Box, which supplies align.
 */
@Composable
fun BoxScope.PlayOrDownloadButton(onClick: () -> Unit = {}, text: String, modifier: Modifier = Modifier) {
    // Padding comes before the background, so the 4dp gap lies outside the pill; clickable comes
    // after it, so taps match the pill, whose 50 percent corners round its ends fully.
    Row(
        modifier = modifier
            .align(Alignment.Center)
            .padding(vertical = 4.dp)
            .background(
                color = Color.Black.copy(alpha = 0.4f),
                shape = RoundedCornerShape(50)
            ).clickable { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        Spacer(modifier = Modifier.width(10.dp))
        // The match is case-sensitive: "Download video" shows the down arrow, but "download" shows
        // the play icon.
        Icon(
            painter = painterResource(id = if (text.contains("Download"))  R.drawable.ic_baseline_arrow_circle_down_24 else R.drawable.ic_baseline_play_arrow_24),
            tint = Color.White,
            contentDescription = text
        )
        Spacer(modifier = Modifier.width(10.dp))
        // Only the label is centred vertically; the icon keeps the row's top alignment.
        Text(
            text = text,
            modifier = Modifier.align(Alignment.CenterVertically),
            color = Color.White,
            fontSize = 11.sp,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.width(8.dp))

    }
}
