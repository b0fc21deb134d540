/*
 * Top-level payment response made of msg and code strings plus a WeixinPayData payload.
 */
package com.talvovan.superocr.mine.entity

data class WeixinPayInfo(
    var msg: String,
    var code: String,
    var data: WeixinPayData
) {

}
