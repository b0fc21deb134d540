/*
 * Thin wrapper over the default EventBus. register and unregister check the current state first,
 * so repeated or unmatched calls do nothing. post and postSticky send EventMessage instances; the
 * sticky form also keeps the last event of its type for subscribers that register later.
 */
package com.talvovan.base.utils

import com.talvovan.base.entity.EventMessage

import org.greenrobot.eventbus.EventBus

object EventBusUtils {

    fun register(register: Any) {
        val eventBus = EventBus.getDefault()
        if (!eventBus.isRegistered(register)) {
            eventBus.register(register)
        }
    }

    fun unregister(register: Any) {
        val eventBus = EventBus.getDefault()
        if (eventBus.isRegistered(register)) {
            eventBus.unregister(register)
        }
    }

    fun post(event: EventMessage<*>) {
        EventBus.getDefault().post(event)
    }

    fun postSticky(event: EventMessage<*>) {
        EventBus.getDefault().postSticky(event)
    }
}
