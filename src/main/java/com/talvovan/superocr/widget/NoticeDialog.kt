/*
 * A centred, non-cancellable dialog that asks the user to open notification listener access. The
 * close icon posts a KEY_NOTICE_DIALOG_CLOSE event through EventBusUtils and then dismisses. The
 * open button dismisses and hands the Activity set by setActivity to NotificationUtils.
 * setActivity must be called before the user taps open.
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
import com.talvovan.base.utils.NotificationUtils
import com.talvovan.superocr.R

class NoticeDialog(context: Context) :Dialog(context, R.style.dialog) {
    /**
     * These views are resolved on first use, which comes after setContentView in onCreate; if they
     * were read earlier, the lookup would find no views.
     */
    private val open by lazy { findViewById<TextView>(R.id.tv_open)}
    private val ivClose by lazy { findViewById<ImageView>(R.id.iv_ad_close) }
    private var activity: Activity? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_notice_layout)
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        // The dialog is four fifths of the display width, using integer arithmetic with the
        // multiplication done first: 1080 px gives 4320 / 5 = 864 px.
        val width = display.width * 4 / 5
        window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        window?.setGravity(Gravity.CENTER)

        ivClose.setOnClickListener{
            Tracker.onClick(it)
            EventBusUtils.post(EventMessage<String>(EventKey.KEY_NOTICE_DIALOG_CLOSE))
            dismiss()
        }
        open.setOnClickListener {
            Tracker.onClick(it)
            // With no Activity set, tapping open does nothing and the dialog stays up.
            activity?.let {
                dismiss()
                // Dismisses before launching, the reverse of NoticeHowOpenDialog, which also
                // passes a different number (50_001).
                NotificationUtils.toOpenNotificationListenAccessManuallyByResult(it,50_000)
            }
        }

    }

    fun setActivity(activity: Activity) :NoticeDialog{
        this.activity = activity
        return this
    }
}
