/*
 * One media item with image and video renditions; the nullable carousel_media holds nested child
 * Items.
 */
package com.priverex.reelsvideodownloader.api.response

data class Item(
    val id: String,
    val media_type: String,
    val image_versions2: ImageVersion2,
    val video_versions: List<DisplayResource>,
    val carousel_media: List<Item>?
)
