/*
 * Shows a mutable list of Media as RecyclerView rows drawn with Compose, and keeps a shared
 * selection-mode flag in step with it. Each row's select and remove callbacks replace the item at
 * that position with a copy whose isSelected is set, update the flag and callbacks when needed,
 * then redraw that row.
 */
package com.priverex.reelsvideodownloader.composables

import android.view.ViewGroup
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ComposeView
import androidx.recyclerview.widget.RecyclerView

class MyComposeAdapter(
    val medias: MutableList<Media>,
    val onSelectedFirst: () -> Unit,
    val onRemoveLast: () -> Unit,
    val inSelectionMode: MutableState<Boolean>
) : RecyclerView.Adapter<MyComposeViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyComposeViewHolder =
        MyComposeViewHolder(ComposeView(parent.context))

    override fun onViewRecycled(holder: MyComposeViewHolder) {
        // Frees the old row's composition when the holder is reused; the next bind sets fresh
        // content anyway.
        holder.composeView.disposeComposition()
    }

    override fun getItemCount(): Int = medias.size

    override fun onBindViewHolder(holder: MyComposeViewHolder, position: Int) {
        holder.bind(
            medias[position],
            position,
            inSelectionMode,
            onSelect = {
                medias[it].also { media ->
                    medias[it] = Media(media.image, true, media.mainFile)
                }.run {
                    // A count of one after marking means this is the only selected item, for
                    // example the first pick from none selected.
                    if (medias.count { it.isSelected } == 1) {
                        inSelectionMode.value = true
                        onSelectedFirst()
                    }
                    // Re-binding the row hands the holder the new Media copy.
                    notifyItemChanged(it)
                }

            },
            onRemove = {
                medias[it].also { media ->
                    medias[it] = Media(media.image, false, media.mainFile)
                }.run {
                    // This runs only after the last selected item has been cleared.
                    if (medias.all { !it.isSelected }) {
                        inSelectionMode.value = false
                        onRemoveLast()
                    }
                    notifyItemChanged(it)
                }
            }
        )
    }
}
