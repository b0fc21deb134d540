/*
 * Reports connectivity by asking a new DeviceUtils instance on each call.
 */
package com.talvovan.network.utils

object NetworkUtils {

    fun isNetworkAvailable(): Boolean = DeviceUtils().isNetConnected()
}
