package com.talvovan.network.core

import com.talvovan.base.utils.SpHelper
import com.talvovan.network.utils.DeviceUtils
import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

/**
 * The interceptors of every client that HttpHelper builds: the request log, and the headers that
 * carry the login token and the device id to the server.
 */
object RInterceptor {

    fun addLoggerIntercept(): Interceptor =
        HttpLoggingInterceptor(HttpLogger()).setLevel(HttpLoggingInterceptor.Level.BODY)

    fun addHeaderIntercept(): Interceptor = Interceptor { chain ->
        chain.proceed(
            chain.request().newBuilder()
                .header("token", SpHelper["token", ""].toString())
                .header("deviceId", DeviceUtils().getDeviceID())
                .build()
        )
    }
}
