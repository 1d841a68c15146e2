/*
 * Draws a tappable label chip whose background is the theme's primary colour when selected and
 * light grey otherwise. The chip keeps no state of its own, so its look changes only when the
 * caller passes a new isSelected value.
 */
package com.priverex.reelsvideodownloader.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun Chip(
    name: String = "Chip",
    isSelected: Boolean = false,
    onSelectionChanged: (String) -> Unit = {}
) {
    Surface(
        modifier = Modifier.padding(4.dp),
        shape = MaterialTheme.shapes.medium,
        color = when {
            isSelected -> MaterialTheme.colors.primary
            else -> Color.LightGray
        },
        elevation = 8.dp
    ) {
        // The click handler sits on the Row inside the Surface, so the outer 4dp padding is not
        // tappable. Every tap passes the chip's name back, whether or not it is selected.
        Row(
            modifier = Modifier.clickable(onClick = {
                onSelectionChanged(name)
            }),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = name,
                modifier = Modifier.padding(8.dp),
                color = Color.White,
                style = MaterialTheme.typography.body2
            )
        }
    }
}
