/*
 * Renders one media item inside a BoxWithConstraints: a Coil-loaded preview image sized to the
 * box's maxWidth, followed by a button. The button hands that single item to
 * HomeViewModel.downloadMedias. The two branches differ only in the button label, chosen by
 * media.isMP4.
 */
package com.priverex.reelsvideodownloader

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable
import coil.compose.rememberImagePainter
import com.priverex.reelsvideodownloader.composables.PlayOrDownloadButton
import com.priverex.reelsvideodownloader.data.Media

class DownloadMediaContent(private val media:Media,private val homeViewModel: HomeViewModel)  : @Composable (BoxWithConstraintsScope) -> Unit {
    @Composable
    override fun invoke(boxScope: BoxWithConstraintsScope) {
        // Any media whose isMP4 is false is labelled as an image, and the video branch shows the
        // same preview from imgUrl.
        if(!media.isMP4) {
            boxScope.Image(
                rememberImagePainter(media.imgUrl) {
                    // Coil fades the loaded image in rather than swapping it in abruptly.
                    crossfade(true)
                },
                null,
                boxScope.maxWidth
            )
            // downloadMedias takes a list, so the single item is wrapped in a one-element list.
            boxScope.PlayOrDownloadButton(onClick = {
                homeViewModel.downloadMedias(
                    listOf(
                        media
                    )
                )
            }, text = "Download Image")
        } else{
            boxScope.Image(
                rememberImagePainter(media.imgUrl) {
                    crossfade(true)
                },
                null,
                boxScope.maxWidth
            )
            boxScope.PlayOrDownloadButton(onClick = {homeViewModel.downloadMedias(listOf(
                media
            ))}, text = "Download Video")
        }
    }
}
