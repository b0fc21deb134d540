/*
 * Reads the API, cloud and H5 base URLs from PropertyConfig when the object is first accessed, and
 * builds each H5 page address as the H5 base, a slash and a page file name.
 */
package com.talvovan.superocr.global

import com.talvovan.superocr.utils.PropertyConfig

object EvnConfig {
    val API_BASE_URL = PropertyConfig.get("api.base.url")
    val YUN_BASE_URL = PropertyConfig.get("yun.base.url")

    /**
     * Must stay above the page addresses, because object properties initialize from top to bottom
     * and those lines read this value.
     */
    val H5_BASE_URL = PropertyConfig.get("h5.base.url")
    //公共部分地址拼接
    val PRIVACY_VALUE = H5_BASE_URL + "/" + "privacy-value.html"

    val PRIVACY_GUIDE = H5_BASE_URL + "/" + "privacy-guide.html"

    val PRIVACY_PROTECTION = H5_BASE_URL + "/" + "privacy-protection.html"

    val USER_AGREEMENT = H5_BASE_URL+"/"+"license.html"

    val PRIVACY_AGREEMENT = H5_BASE_URL+"/"+"privacy.html"   //隐私协议
    //VIP用户自动续费协议
    val USER_AUTO_PAY = H5_BASE_URL+"/"+"renew.html"
}
