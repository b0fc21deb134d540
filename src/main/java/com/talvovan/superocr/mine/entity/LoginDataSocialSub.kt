package com.talvovan.superocr.mine.entity

/**
 * token
 *
 * user
 *
 * isNewUser
 * false
 *
 * socialUnionId
 */
data class LoginDataSocialSub(
    var token: String,
    var user: UserBean,
    var isNewUser: Boolean =false,
    var socialUnionId: String
)
