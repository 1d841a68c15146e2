/*
 * Top-level post reply: a graphql object plus a nullable list of Items.
 */
package com.priverex.reelsvideodownloader.api.response

data class PostResponse(
    val graphql: Graphql,
    val items: List<Item>?
)
