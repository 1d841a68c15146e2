/*
 * Holds the child edges of a ShortcodeMedia, each wrapping one Node.
 */
package com.priverex.reelsvideodownloader.api.response

data class EdgeSidecarToChildren(
    val edges: List<Edge>
)
