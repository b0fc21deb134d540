/*
 * A ViewPager whose paging can be switched off with noScroll. It keeps its parent from
 * intercepting touches until a horizontal move goes more than 300 pixels from the down point.
 * dispatchTouchEvent records the start coordinates on ACTION_DOWN, and ACTION_MOVE compares
 * against them, so the down event must arrive first.
 */
package com.talvovan.ocr.weight

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import kotlin.math.abs

class RViewPager(context: Context,attrs:AttributeSet?): ViewPager(context,attrs) {

    var noScroll = false

    var startX = 0

    var startY = 0

    /**
     * With noScroll set, this method and onInterceptTouchEvent both return false, so the pager
     * neither swipes nor takes events away from its children.
     */
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return if (noScroll){
            false
        }else{
            super.onTouchEvent(ev)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return if (noScroll){
            false
        }else{
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        when(ev?.action){
            MotionEvent.ACTION_DOWN ->{
                startX = ev.x.toInt()
                startY = ev.y.toInt()
                //初始状态，依然由viewpager来处理，
                parent.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE ->{
                //只比较横向位移，超过300像素时交由父容器决定是否拦截
                val x:Int = ev.x.toInt()
                // Example: a down at x=100 followed by a move to 450 gives 350, which is over 300,
                // so the parent may intercept. A move to 380 gives 280, so the pager keeps the
                // gesture. Vertical distance is not considered.
                val disX = abs(x - startX)
                if (disX > 300){
                    //允许父容器拦截事件
                    parent.requestDisallowInterceptTouchEvent(false)
                }else{
                    //请求父容器不拦截，由自身处理
                    parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            // On cancel the parent is again asked not to intercept, the same state as after a
            // fresh down.
            MotionEvent.ACTION_CANCEL ->{
                parent.requestDisallowInterceptTouchEvent(true)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

}
