/*
 * A child media node with its type name, display URL and video URL.
 */
package com.priverex.reelsvideodownloader.api.response

data class Node(
    val __typename: String,
    val display_url: String,
    val video_url: String=""
)
