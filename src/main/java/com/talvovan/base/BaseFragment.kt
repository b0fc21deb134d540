/*
 * Base for the app's fragments: inflates getLayoutResId, then in onViewCreated sets mContext,
 * registers with EventBus when the class carries BindEventBus, and calls initView before initData.
 */
package com.talvovan.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.ocr.utils.BindEventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The fragments' base, the twin of BaseActivity: inflates the layout, then initView and initData.
 */
abstract class BaseFragment : Fragment() {

    lateinit var mContext: Context

    abstract fun getLayoutResId(): Int

    abstract fun initView(view: View)

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutResId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before initView and initData so both can use it; reading it earlier throws because
        // it is lateinit.
        mContext = requireContext()
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.register(this)
        }
        initView(view)
        initData()
    }

    override fun onDestroyView() {
        // Unregisters together with the view, matching the registration in onViewCreated.
        super.onDestroyView()
        if (javaClass.isAnnotationPresent(BindEventBus::class.java)) {
            EventBusUtils.unregister(this)
        }
    }

    /**
     * Gives annotated subclasses a subscriber method, which EventBus requires at register;
     * subclasses override it to act.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun <T> onEvent(event: EventMessage<T>) {}

    open fun showProgress() {}

    open fun hideProgress() {}
}
