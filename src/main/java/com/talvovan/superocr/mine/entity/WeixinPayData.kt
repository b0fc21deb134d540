/*
 * Holds the nested ResultData object that WeixinPayInfo carries as its data field.
 */
package com.talvovan.superocr.mine.entity

data class WeixinPayData(
    var result: ResultData
) {

}
