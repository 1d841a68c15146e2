/*
 * Builds a Retrofit ApiService for a base URL, with Gson mapping JSON bodies onto the response
 * data classes.
 */
package com.priverex.reelsvideodownloader.api

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    companion object {
        /**
         * ApiClient(baseUrl) calls this; each call builds a fresh OkHttp client with ten-minute
         * connect, read and write timeouts.
         */
        operator fun invoke(baseUrl: String): ApiService {
            val client = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.MINUTES)
                .readTimeout(10, TimeUnit.MINUTES)
                .writeTimeout(10, TimeUnit.MINUTES)
                .build()

            val retrofit = Retrofit.Builder()
                .client(client)
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            return retrofit.create(ApiService::class.java)
        }
    }
}
