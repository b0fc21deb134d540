/*
 * Re-exposes the request and cloud base URLs that EvnConfig reads, as companion values.
 */
package com.talvovan.superocr.global

class Constants {

    companion object {
        //请求链接
        val BASE_URL = EvnConfig.API_BASE_URL

        //云服务链接
        val BASE_YUN_URL = EvnConfig.YUN_BASE_URL
    }

}
