/*
 * Holds a single lazily built OkHttpClient with 30-second connect and read timeouts, shared by all
 * callers.
 */
package com.fenvarix.charlespenzon.network

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

object HttpClientSingleton {

    @Volatile
    private var instance: OkHttpClient? = null

    fun getInstance(): OkHttpClient {
        if (instance == null) {
            synchronized(HttpClientSingleton::class.java) {
                // The second null check stops two threads that both passed the first check from
                // building separate clients.
                if (instance == null) instance = OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build()
            }
        }
        return instance!!
    }
}
