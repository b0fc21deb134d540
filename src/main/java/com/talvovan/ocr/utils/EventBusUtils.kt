/*
 * Wraps the default EventBus so that registering a subscriber twice, or unregistering one that is
 * not registered, is skipped by checking isRegistered first.
 */
package com.talvovan.ocr.utils

import org.greenrobot.eventbus.EventBus

object EventBusUtils {

    fun register(register: Any) {
        if (!EventBus.getDefault().isRegistered(register))
            EventBus.getDefault().register(register)
    }

    fun unregister(register: Any) {
        if (EventBus.getDefault().isRegistered(register))
            EventBus.getDefault().unregister(register)
    }
}
