/*
 * Receives WeChat's callback intent and lets the SDK route it to onReq or onResp. onResp turns a
 * pay response into an EventBus message and then closes the screen.
 */
package com.talvovan.superocr.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EventBusUtils
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat starts this screen with the WeChat Pay result. It posts 1013 (paid), 1014 (failed) or
 * 1015 (cancelled), which VipActivity waits for, and closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER")
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so that later getIntent calls see this callback rather than
        // the one that first started the screen.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Other response types post nothing, but every response, null included, still finishes the
        // screen.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any error code other than success or user cancel, such as a failed send or a denied
            // authorisation, maps to the error key.
            val code = when (resp.errCode) {
                BaseResp.ErrCode.ERR_OK -> EventKey.WX_PAY_SUCCESSED
                BaseResp.ErrCode.ERR_USER_CANCEL -> EventKey.WX_PAY_CANCLE
                else -> EventKey.WX_PAY_ERROR
            }
            EventBusUtils.post(EventMessage<Any>(code))
        }
        finish()
    }
}
