/*
 * Draws one grid cell for a downloaded media file: a card with its thumbnail, a round checkbox
 * overlay while selection mode is on, and a "Play Video" button for mp4 files outside selection
 * mode. Tapping the card either toggles selection or opens the file in another app through an
 * ACTION_VIEW intent. Selection state belongs to the caller: the cell only reads media.isSelected
 * and inSelectionMode, and reports changes by passing its position to onSelect or onRemove.
 */
package com.priverex.reelsvideodownloader.composables

import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun Content(
    position: Int,
    media: Media,
    inSelectionMode: MutableState<Boolean>,
    onSelect: (Int) -> Unit,
    onRemove: (Int) -> Unit,
) {
    // The card, the checkbox overlay and the play button are all children of this one box, each
    // centered, so later children are drawn on top of the card.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        val ctx = LocalContext.current
        // Long press toggles the selection state of this item
        val onLongClick = remember(media.isSelected, onSelect, position, onRemove) {
            {
                // The lambda reads isSelected when it runs, so one long press selects an
                // unselected item and the next one deselects it.
                if (!media.isSelected)
                    onSelect(position)
                else onRemove(position)
            }
        }

        Card(
            modifier = Modifier
                .padding(8.dp)
                .align(Alignment.Center)
                .combinedClickable(
                    onLongClick = onLongClick,
                    onClick = {
                        if (inSelectionMode.value) {
                            if (!media.isSelected)
                                onSelect(position)
                            else onRemove(position)
                        } else {
                            val intent = Intent(Intent.ACTION_VIEW)
                            // This flag lets the app that receives the intent read the content URI
                            // without holding storage permission of its own.
                            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                            val dataUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                FileProvider.getUriForFile(
                                    ctx,
                                    "com.priverex.reelsvideodownloader.provider",
                                    media.mainFile
                                )
                            } else {
                                Uri.fromFile(media.mainFile)
                            }
                            intent.setDataAndType(
                                dataUri,
                                if (media.mainFile.path.endsWith("jpg")) "image/*" else "video/*"
                            )
                            // If no installed app handles this data and type, startActivity throws
                            // ActivityNotFoundException.
                            ctx.startActivity(intent)
                        }
                    }
                ),
            shape = RoundedCornerShape(8),
            elevation = 3.dp
        ) {
            // ContentScale.Inside shrinks a large bitmap to fit the card but never enlarges a
            // small one. The 50% black SrcOver tint darkens the thumbnail while the item is
            // selected.
            Image(
                modifier = Modifier,
                bitmap = media.image,
                contentDescription = "",
                alignment = Alignment.Center,
                contentScale = ContentScale.Inside,
                colorFilter = if (media.isSelected) ColorFilter.tint(
                    Color.Black.copy(alpha = 0.5f),
                    BlendMode.SrcOver
                ) else null
            )
        }

        AnimatedVisibility(visible = inSelectionMode.value, modifier = Modifier.align(Alignment.Center)) {
            // When unselected, the white outer circle shows as a 1.5dp ring around the black inner
            // circle. When selected, the outer circle turns transparent and the inner one turns
            // white.
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .background(if (!media.isSelected) Color.White else Color.Transparent)
                    .align(Alignment.Center)
            ) {
                // The new checked value maps straight to the callbacks: true calls onSelect and
                // false calls onRemove, both with this cell's position.
                val onCheckedChange = remember(onSelect, position, onRemove) { { checked: Boolean -> if (checked) onSelect(position) else onRemove(position) } }
                Box(
                    modifier = Modifier
                        .padding(1.5.dp)
                        .clip(CircleShape)
                        .background(if (media.isSelected) Color.White else Color.Black)
                ) {
                    Checkbox(
                        checked = media.isSelected,
                        onCheckedChange = onCheckedChange,
                        colors = CheckboxDefaults.colors(
                            checkedColor = Color.White,
                            uncheckedColor = Color.Black.copy(alpha = 0.8f),
                            checkmarkColor = Color.Black.copy(alpha = 0.8f)
                        )
                    )
                }
            }
        }
        if (media.mainFile.path.endsWith("mp4") && !inSelectionMode.value)
            PlayOrDownloadButton(
                onClick = {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val dataUri: Uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(
                            ctx,
                            "com.priverex.reelsvideodownloader.provider",
                            media.mainFile
                        )
                    } else {
                        Uri.fromFile(media.mainFile)
                    }
                    intent.setDataAndType(
                        dataUri,
                        "video/*"
                    )
                    ctx.startActivity(intent)
                },
                text = "Play Video",
                modifier = Modifier.padding(top = 20.dp)
            )
    }
}
