/*
 * Groups string keys for login state, user profile fields, the VIP and code flags, push
 * bookkeeping (flag, time, count) and two cloud settings, plus an app identifier and an event-type
 * tag. Callers read and write by these names, so changing a value loses data already saved under
 * the old key.
 */
package com.talvovan.base

class BaseConstants {
    companion object {
        const val APP_ID = "YOUR_APP_ID"
        /**
         * SP 登陆状态 userId 用户token expiredAt 过期时间 name 昵称 avatar 头像 mobile 手机号
         */
        const val USER_ISLOGIN = "login_state"
        const val USER_USERID = "userId"
        const val USER_TOKEN = "token"
        const val USER_EXPIREDAT = "expiredAt"
        const val USER_NAME = "name"
        const val USER_AVATAR = "avatar"
        const val USER_MOBILE = "mobile"
        const val ISVIP = "isVip"
        const val HAS_CODE = "hasCode"
        const val IS_FIRST_ONEKEY = "isFirstOneKey"

        /**
         * 投递用户行为
         */
        const val H5_END_TYPE = "JHH5"

        const val SP_KEY_PUSH = "sp_key_push"
        const val SP_KEY_PUSH_TIME = "sp_key_push_time"
        const val SP_KEY_PUSH_COUNT = "sp_key_push_count"

        const val CLOUD_AUTO_WIFI = "cloudAutoWifi"
        const val CLOUD_AUTO_ANY = "cloudAutoAny"

    }
}
