/*
 * A full-screen progress dialog that cannot be cancelled, kept as a single shared instance in the
 * companion. getInstance creates or reuses the instance and shows it. Each show schedules an
 * automatic dismiss one second later.
 */
package com.talvovan.ocr.weight

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.ViewGroup
import com.talvovan.ocr.R

class RProgress(context: Context) : Dialog(context,R.style.dialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_dialog)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    companion object{

        /**
         * One shared dialog, bound to the context of the latest getInstance call. A call with a
         * different context replaces it.
         */
        private var dialog : RProgress? = null

        private var owner : Context? = null

        fun getInstance(context: Context){
            // Reuse depends on identity (!==): any other context builds a new dialog, and the
            // previous one is not dismissed here.
            if (dialog == null || owner !== context){
                dialog = RProgress(context)
                owner = context
            }
            showProgress()
        }

        fun showProgress(){
            dialog?.show()

            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // looper thread, normally the main thread. Each call posts its own delayed dismissal,
            // and that dismissal acts on whichever dialog is stored when it fires.
            Handler().postDelayed({
                dismissProgress()
            },1000)

        }

        fun dismissProgress(){
            dialog?.dismiss()
        }

    }

}
