/*
 * Pairs an optional Graphql value with an optional User, so either field can be null and readers
 * must check both.
 */
package com.priverex.reelsvideodownloader.api.response

data class UserDetailResponse(
    val graphql: Graphql? ,
    val user: User? ,
)
