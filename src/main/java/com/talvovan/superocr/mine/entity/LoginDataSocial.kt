/*
 * Holds msg and code strings plus a LoginDataSocialSub, which carries the token, user, isNewUser
 * and socialUnionId.
 */
package com.talvovan.superocr.mine.entity

data class LoginDataSocial(
    var msg: String,
    var code: String,
    var data: LoginDataSocialSub
)
