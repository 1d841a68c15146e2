/*
 * Holds one ComposeView per RecyclerView row. Each bind replaces that view's content with a
 * Content call built from the item, its position and the adapter's callbacks.
 */
package com.priverex.reelsvideodownloader.composables

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.recyclerview.widget.RecyclerView

class MyComposeViewHolder(val composeView: ComposeView) : RecyclerView.ViewHolder(composeView) {

    init {
        // With this strategy the composition is disposed when the view tree's lifecycle is
        // destroyed, not when the view is detached.
        composeView.setViewCompositionStrategy(
            ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
        )
    }

    fun bind(
        media: Media, position: Int, inSelectionMode: MutableState<Boolean>,
        onSelect: (Int) -> Unit, onRemove: (Int) -> Unit
    ) {
        composeView.setContent { Content(position, media, inSelectionMode, onSelect, onRemove) }
    }
}
