/*
 * Mutable record grouping a token string, a UserBean and a socialUnionId string.
 */
package com.talvovan.superocr.mine.entity

data class dataObj(
    var token: String,
    var user: UserBean,
    var socialUnionId: String
) {

}
