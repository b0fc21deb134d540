/*
 * Builds Retrofit services over an OkHttp client that logs, adds headers and caches responses on
 * disk. init must run first, because it stores the default base URL and creates the cache that
 * each lazily built client reads. Each create call makes a new Builder, so every service gets its
 * own client and Retrofit, but all of them share one cache.
 */
package com.talvovan.network.core

import android.content.Context
import okhttp3.Cache
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

class HttpHelper {


    class Builder {

        private var duration: Long = 30

        /**
         * Built on first use, so the timeout and cache set at that moment are the ones applied;
         * init must have set cache by then.
         */
        private val httpClient: OkHttpClient by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            OkHttpClient.Builder()
                .addInterceptor(RInterceptor.addLoggerIntercept())
                .addInterceptor(RInterceptor.addHeaderIntercept())
                .connectTimeout(duration, TimeUnit.SECONDS)
                .readTimeout(duration, TimeUnit.SECONDS)
                .callTimeout(duration, TimeUnit.SECONDS)
                .cache(cache)
                .build()
        }


        private val retrofit: Retrofit by lazy {
            Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient)
                .build()
        }

        private var BASE_URL = ""

        /**
         * The value is in seconds and only takes effect if set before build, since the client
         * reads duration lazily.
         */
        fun setConnectTimeout(timeout: Long): Builder {

            duration = timeout

            return this
        }

        fun build(url: String): Retrofit {
            // Must be set before retrofit is first read, because the lazy builder reads BASE_URL
            // at that point.
            BASE_URL = url
            return retrofit
        }

    }


    companion object {


        lateinit var cache: Cache
        private var baseUrl: String = ""

        fun init(context: Context, baseUrl: String) {

            this.baseUrl = baseUrl

            // 10 × 1024 × 1024 = 10,485,760 bytes, kept in the HttpCache folder under the app
            // cache directory.
            cache =
                Cache(File(context.cacheDir, "HttpCache"), 1024 * 1024 * 10)

        }

        fun <T> create(cls: Class<T>): T {
            return create(cls, baseUrl)
        }

        fun <T> create(cls: Class<T>, baseUrl: String): T {
            return Builder()
                .build(baseUrl).create(cls)
        }


    }


}
