/*
 * Declares one raw download call. encoded = true puts the given path into the URL without
 * escaping, so its slashes remain path separators.
 */
package com.talvovan.ocr.apiservice

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface OtherService {


    /**
     * @param url 服务器下载文件路径
     * @return  ResponseBody 直接引入okhttp3
     */
    @GET("{url}")
    fun downloadFile(@Path("url", encoded = true) url: String): Call<ResponseBody>
}
