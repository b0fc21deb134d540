/*
 * Base for the app's activities: onCreate inflates the subclass layout, stores the activity as
 * mContext, and registers with the default EventBus only if the class carries @BindEventBus. It
 * then runs initView and initData in that order and reports app start to the push agent. onDestroy
 * removes the registration under the same annotation check, so registration and removal stay
 * paired. Subclasses override onEvent and onEventSticky to receive EventMessage posts on the main
 * thread, and may override showProgress and hideProgress.
 */
package com.talvovan.base

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.talvovan.base.entity.EventMessage
import com.talvovan.ocr.utils.BindEventBus
import com.talvovan.base.utils.EventBusUtils
import com.umeng.message.PushAgent

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 项目中的所有Acitvity的基类，定义一些属性和方法
 * 每个子类的onCreate方法都会调 父类的onCreate方法
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context
        protected set

    /**Activity对应的布局layout的id */
    protected abstract fun getLayoutResId(): Int

    /** 初始化View */
    protected abstract fun initView()

    /** 初始数据 */
    protected abstract fun initData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before initView so the subclass can look up views from its layout.
        setContentView(getLayoutResId())
        mContext = this

        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.register(this)
        }
        initView()
        initData()
        PushAgent.getInstance(mContext).onAppStart()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (null != intent) {
            // Replaces the stored intent so later getIntent calls see the newest one; a null
            // intent keeps the old one.
            setIntent(intent)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.unregister(this)
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun <T> onEvent(event: EventMessage<T>) {}

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    open fun <T> onEventSticky(event: EventMessage<T>) {}

     open fun showProgress(){

     }

     open  fun hideProgress(){

     }
}
