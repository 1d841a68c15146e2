/*
 * Shows a full-width, horizontally scrolling row with one Chip per name and marks as selected the
 * Chip whose name equals selectedName. No selection is stored here: each Chip's selection callback
 * goes to onSelectedChanged, and the caller must pass the new name back as selectedName for the
 * mark to move.
 */
package com.priverex.reelsvideodownloader.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ChipGroup(
    names: List<String> ,
    selectedName: String? = null ,
    onSelectedChanged: (String) -> Unit = {} ,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(8.dp) ,
        verticalArrangement = Arrangement.Top ,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {

        LazyRow() {
            items(names) { name ->
                Chip(
                    name = name ,
                    isSelected = selectedName == name ,
                    onSelectionChanged = remember(onSelectedChanged) { {onSelectedChanged(it)} } ,
                )
            }
        }

    }
}
