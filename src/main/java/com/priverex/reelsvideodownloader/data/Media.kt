package com.priverex.reelsvideodownloader.data

/**
 * One media item found at a link: its image (a video's thumbnail) and, for a video, the video.
 */
data class Media(
    val imgUrl: String,
    val isMP4: Boolean,
    val videoUrl: String = ""
)
