/*
 * Holds an Item's candidate image renditions as DisplayResource entries.
 */
package com.priverex.reelsvideodownloader.api.response

data class ImageVersion2(
    val candidates: List<DisplayResource>
)
