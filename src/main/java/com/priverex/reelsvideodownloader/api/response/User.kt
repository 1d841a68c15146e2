/*
 * Plain data holder for a user: an id and a profile picture URL, plus a high-resolution URL that
 * may be null.
 */
package com.priverex.reelsvideodownloader.api.response

data class User(
    val id: String ,
    val profile_pic_url: String ,
    val profile_pic_url_hd: String? ,
)
