/*
 * Exposes the OCR API service, which HttpHelper builds against the base URL read from OcrService.
 */
package com.talvovan.ocr.http

import com.talvovan.network.core.HttpHelper
import com.talvovan.ocr.apiservice.ApiServer
import com.talvovan.ocr.service.OcrService

class ApiRetrofit {

    companion object {

        /**
         * 请求OCR主域名
         */
        private var BASE_SERVER_URL: String = OcrService.baseUrl

        /**
         * This is a getter, so every access calls HttpHelper.create again.
         */
        val apiService: ApiServer
            get() = HttpHelper.create(ApiServer::class.java,BASE_SERVER_URL)

    }
}
