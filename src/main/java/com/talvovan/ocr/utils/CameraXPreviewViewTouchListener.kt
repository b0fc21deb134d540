/*
 * Feeds each touch to a pinch detector and a tap detector, and forwards the recognised gestures to
 * one optional CustomTouchListener. The gesture detector sees events only while no pinch is in
 * progress, so a two-finger zoom does not also fire taps.
 */
package com.talvovan.ocr.utils

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/** Turns touches on the CameraX preview into pinch zoom, tap, long press and double tap. */
class CameraXPreviewViewTouchListener(context: Context) : View.OnTouchListener {

    interface CustomTouchListener {
        fun zoom(delta: Float)
        fun click(x: Float, y: Float)
        fun longPress(x: Float, y: Float)
        fun doubleClick(x: Float, y: Float)
    }

    /**
     * Stays null until setCustomTouchListener is called; gestures recognised before then are
     * dropped.
     */
    private var listener: CustomTouchListener? = null

    fun setCustomTouchListener(listener: CustomTouchListener) {
        this.listener = listener
    }

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // scaleFactor is the change since the previous event. For example, it is about 1.05
            // while the fingers spread and below 1 while they pinch.
            listener?.zoom(detector.scaleFactor)
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Fires only after the double-tap timeout passes, so a double tap never also reports a
        // single click.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener?.click(e.x, e.y)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            listener?.doubleClick(e.x, e.y)
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            listener?.longPress(e.x, e.y)
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        if (!scaleDetector.isInProgress) gestureDetector.onTouchEvent(event)
        return true
    }
}
