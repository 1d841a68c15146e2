/*
 * Builds Instagram profile and story-feed URLs by joining fixed prefixes with a username or id.
 */
package com.priverex.reelsvideodownloader

val baseURL = "https://www.instagram.com/"

val baseURL2 = "https://instagram.com/"

fun storyLink(id: String) = "https://i.instagram.com/api/v1/feed/user/$id/reel_media/"

fun userLink(username: String) = baseURL + username + "/"
