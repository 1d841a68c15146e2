/*
 * Holds one media rendition's src and url, used for both images and videos.
 */
package com.priverex.reelsvideodownloader.api.response

data class DisplayResource(
    val src: String,
    val url: String
)
