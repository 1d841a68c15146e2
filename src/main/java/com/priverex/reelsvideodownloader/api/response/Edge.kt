/*
 * Wraps a single Node as one entry of a child edge list.
 */
package com.priverex.reelsvideodownloader.api.response

data class Edge(
    val node: Node
)
