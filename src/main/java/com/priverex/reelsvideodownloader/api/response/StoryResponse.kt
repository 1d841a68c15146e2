/*
 * Top-level story reply, holding only a nullable list of Items.
 */
package com.priverex.reelsvideodownloader.api.response

data class StoryResponse(
    val items: List<Item>?
)
