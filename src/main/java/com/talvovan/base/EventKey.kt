/*
 * Integer codes that identify event-bus messages: tab switches, dialog closes, logout, cloud
 * navigation, payment results, VIP purchase, push-notification clicks and web jumps. Every value
 * is distinct, but 1000–1019 are assigned out of order by group (the VIP pair is 1016 and 1019,
 * push and web are 1017 and 1018), and the cloud pair sits apart at 1020 and 1030. Check all
 * existing values before adding one.
 */
package com.talvovan.base

/**
 * 事件总线 Key
 */
object EventKey {
        const val KEY_TO_SCAN = 1000
        const val KEY_TO_HOME = 1001
        const val KEY_TO_FILE = 1002
        const val KEY_TO_APP = 1003
        const val KEY_HOME_BOTTON_DIALOG_CLOSE = 1004
        const val KEY_FILE_BOTTON_DIALOG_CLOSE = 1005
        const val KEY_APP_BOTTON_DIALOG_CLOSE = 1006
        const val KEY_HOME_CENTER_DIALOG_CLOSE = 1007
        const val KEY_FILE_CENTER_DIALOG_CLOSE = 1008
        const val KEY_APP_CENTER_DIALOG_CLOSE = 1009
        const val KEY_LOGIN_OUT = 1010
        const val KEY_MY_CENTER_DIALOG_CLOSE = 1011
        const val KEY_NOTICE_DIALOG_CLOSE = 1012
        //跳转到云盘
        const val KEY_CLOUDING= 1020
        const val KEY_CLOUDED= 1030
        /**
         * 微信支付
         */
        const val WX_PAY_SUCCESSED = 1013
        const val WX_PAY_ERROR = 1014
        const val WX_PAY_CANCLE = 1015

        /**
         * vip购买
         */
        const val VIP_BUY_EVENT = 1016
        const val VIP_FINISH_BUY_EVENT = 1019
        /**
         * 友盟推送的点击通知逻辑
         */
        const val KEY_PUSH_TO_ACTIVITY = 1017

        /**
         * 跳转web逻辑
         */
        const val KEY_PUSH_TO_H5 = 1018
}
