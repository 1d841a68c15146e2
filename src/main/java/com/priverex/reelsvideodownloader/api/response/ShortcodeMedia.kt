/*
 * The main post media: type name, id, display and video URLs, display renditions and child edges.
 */
package com.priverex.reelsvideodownloader.api.response

data class ShortcodeMedia(
    val __typename: String,
    val display_resources: List<DisplayResource>,
    val display_url: String,
    val edge_sidecar_to_children: EdgeSidecarToChildren,
    val id: String,
    val video_url: String
)
