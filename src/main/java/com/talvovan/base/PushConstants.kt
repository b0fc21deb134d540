/*
 * Holds push configuration strings: two vendor id/key pairs, debug and release pairs of app key
 * and message secret, and a channel label.
 */
package com.talvovan.base

object PushConstants {
    const val MI_ID = "YOUR_MI_APP_ID"
    const val MI_KEY = "YOUR_MI_APP_KEY"
    const val OPPO_KEY = "YOUR_OPPO_APP_KEY"
    const val OPPO_SECRET = "YOUR_OPPO_APP_SECRET"
    const val DEBUG_APP_KEY = "YOUR_DEBUG_UMENG_APP_KEY"
    const val DEBUG_MESSAGE_SECRET = "YOUR_DEBUG_UMENG_MESSAGE_SECRET"
    const val APP_KEY = "YOUR_UMENG_APP_KEY"
    const val MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET"
    const val CHANNEL = "Umeng"
}
