/*
 * A centred, non-cancellable dialog that shows an animated GIF of how to enable notification
 * listener access. Both the close icon and the cancel text post the same KEY_NOTICE_DIALOG_CLOSE
 * event and dismiss, so anything listening to the event cannot tell which one was tapped. The open
 * button uses the Activity from setActivity to call NotificationUtils and then dismisses. Without
 * that Activity, the button does nothing.
 */
package com.talvovan.superocr.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.bytedance.applog.tracker.Tracker
import com.talvovan.base.EventKey
import com.talvovan.base.entity.EventMessage
import com.talvovan.base.utils.EventBusUtils
import com.talvovan.base.utils.GlideWrapper
import com.talvovan.base.utils.NotificationUtils
import com.talvovan.superocr.R

class NoticeHowOpenDialog(context: Context) :Dialog(context, R.style.dialog) {
    private val open by lazy { findViewById<TextView>(R.id.tv_open)}
    private val ivClose by lazy { findViewById<ImageView>(R.id.iv_ad_close) }
    private var activity: Activity? = null
    /**
     * Like the other views, this is looked up lazily and is only valid once onCreate has set the
     * content view.
     */
    private val tvCancle by lazy { findViewById<TextView>(R.id.tv_cancle) }
    private val ivGif by lazy { findViewById<ImageView>(R.id.iv_gif) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notice_how_open_layout)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        // Sized the same way as NoticeDialog: four fifths of the display width, for example 1080
        // px gives 864 px.
        val width = display.width * 4 / 5
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)

        ivClose.setOnClickListener{
            Tracker.onClick(it)
            EventBusUtils.post(EventMessage<String>(EventKey.KEY_NOTICE_DIALOG_CLOSE))
            dismiss()
        }
        // This runs after setContentView, so ivGif resolves to the layout's ImageView; the GIF
        // starts loading each time onCreate runs.
        GlideWrapper.with(context).asGif().load(R.drawable.how_open_notice).into(ivGif)
        tvCancle.setOnClickListener {
            Tracker.onClick(it)
            // Posts the same event as the close icon, so the two ways of closing look identical to
            // anything listening.
            EventBusUtils.post(EventMessage<String>(EventKey.KEY_NOTICE_DIALOG_CLOSE))
            dismiss()
        }
        open.setOnClickListener {
            Tracker.onClick(it)
            activity?.let {
                // Launches before dismissing, and passes 50_001 where NoticeDialog passes 50_000.
                NotificationUtils.toOpenNotificationListenAccessManuallyByResult(it,50_001)
                dismiss()
            }
        }

    }

    fun setActivity(activity: Activity) :NoticeHowOpenDialog{
        this.activity = activity
        return this
    }
}
