/*
 * A CropImageView that asks its ancestors to stop intercepting touches from the moment a finger
 * goes down, so dragging crop points is not taken over by a scrolling container. It releases that
 * request only on cancel.
 */
package com.talvovan.ocr.weight

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import me.pqpo.smartcropperlib.view.CropImageView

class RCropImageView:CropImageView {

    constructor(context: Context?):super(context)

    constructor(context: Context?,attrs:AttributeSet?):super(context,attrs)

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        when(event?.action){
            MotionEvent.ACTION_DOWN ->{
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_CANCEL ->{
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Every event, handled above or not, still goes through the normal crop view dispatch.
        return super.dispatchTouchEvent(event)
    }

}
