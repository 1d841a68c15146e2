/*
 * Groups the ShortcodeMedia and User read from a PostResponse's graphql field.
 */
package com.priverex.reelsvideodownloader.api.response

data class Graphql(
    val shortcode_media: ShortcodeMedia,
    val user:User
)
