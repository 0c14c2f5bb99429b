/*
 * The Retrofit and its OkHttp client are built lazily on the first instance() call and then shared
 * by every caller. Kotlin's lazy is synchronized by default, so concurrent first calls still build
 * only one instance.
 */
package com.lanberio.user.network

import cn.sinata.xldutils.utils.SPUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit of the app, on Apis.BASE_URL, with Gson and RxJava2 adapters. Its client sends the
 * stored token (SP "token") as the "token" header of every request.
 */
object RRetrofit {

    private val retrofit: Retrofit by lazy {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                val token = SPUtils.instance().getString("token")
                val request = chain.request()
                // The token is read on each request, not when the client is built, so a login or
                // logout applies from the next call. An empty token sends the request unchanged.
                chain.proceed(if (token.isEmpty()) request else request.newBuilder().header("token", token).build())
            }
            .build()
        Retrofit.Builder()
            .baseUrl(Apis.BASE_URL)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
    }

    fun instance(): Retrofit = retrofit
}
