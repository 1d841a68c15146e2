package com.priverex.reelsvideodownloader.api

import com.priverex.reelsvideodownloader.api.response.PostResponse
import com.priverex.reelsvideodownloader.api.response.StoryResponse
import com.priverex.reelsvideodownloader.api.response.UserDetailResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

/**
 * Each call takes the full URL and the session's cookie string, sent as the Cookie header.
 */
interface ApiService {
    @GET
    fun getUserDetails(@Url url: String, @Header("Cookie") cookies: String): Call<UserDetailResponse>

    @GET
    fun getStoryDownloadLinks(@Url url: String, @Header("Cookie") cookies: String): Call<StoryResponse>

    /**
     * The cookie string goes out as the header value unchanged.
     */
    @GET
    fun getPostDownloadLinksFromPrivateAccount(@Url url: String, @Header("Cookie") cookie: String): Call<PostResponse>
}
