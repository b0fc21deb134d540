package com.talvovan.ocr.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.ocr.utils.BindEventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base of the ocr screens: subclasses set their own layout. Classes annotated with
 * [BindEventBus] are registered with EventBus from onCreate to onDestroy.
 */
open class RootBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) EventBusUtils.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) EventBusUtils.unregister(this)
    }

    /** EventBus refuses to register a class without a subscriber method. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onRootEvent(event: EventMessage<Any>) {
    }
}
