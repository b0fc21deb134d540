/*
 * Handles the click on a push notification. onMessage reads the "body" extra, unwraps the JSON
 * payload nested inside it, and picks a destination from its after_open field. Every recognized
 * value ends by starting SplashActivity and finishing this screen. For go_activity and go_url it
 * first posts a sticky event carrying the target activity name or URL, so a subscriber that
 * registers after the splash screen still receives it. onCreate only sets the layout.
 */
package com.talvovan.superocr

import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.EventBusUtils
import com.orhanobut.logger.Logger
import com.umeng.message.UmengNotifyClickActivity
import org.json.JSONObject

class MfrMessageActivity : UmengNotifyClickActivity() {

    companion object {
        private val TAG = MfrMessageActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mipush)
    }

    override fun onMessage(intent: Intent) {
        super.onMessage(intent)
        val bundle = intent.extras
        if (bundle != null) {
            Log.d(TAG, "bundle: $bundle")
        }
        val body = intent.getStringExtra("body")
        Log.d(TAG, "body: $body")
        Logger.json(body)
        if (EmptyUtil.isNotEmpty(body)) {
            // The extra is JSON whose "body" member is read as a string and parsed a second time;
            // malformed text or a missing key makes JSONObject throw here.
            val json = JSONObject(JSONObject(body)["body"].toString())
            if (json["after_open"] == "go_app") {
                runOnUiThread {
                    startActivity(Intent(this@MfrMessageActivity, SplashActivity::class.java))
                    finish()
                }
            } else if (json["after_open"] == "go_activity") {
                runOnUiThread {
                    EventBusUtils.postSticky(EventMessage(EventKey.KEY_PUSH_TO_ACTIVITY, json["activity"].toString()))
                    startActivity(Intent(this@MfrMessageActivity,SplashActivity::class.java))
                    finish()
                }
            } else if (json["after_open"] == "go_url") {
                runOnUiThread {
                    EventBusUtils.postSticky(EventMessage(EventKey.KEY_PUSH_TO_H5, json["url"].toString()))
                    startActivity(Intent(this@MfrMessageActivity,SplashActivity::class.java))
                    finish()
                }
            }
        }
    }
}
