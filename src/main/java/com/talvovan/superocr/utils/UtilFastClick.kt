/*
 * Returns true when at least 1000 ms have passed since the previous call, with one timestamp
 * shared by all callers.
 */
package com.talvovan.superocr.utils

class UtilFastClick {

    companion object {
        private const val MIN_CLICK_DELAY_TIME = 1000
        private var lastClickTime: Long = 0
        fun isFastClick(): Boolean {
            var flag = false
            val curClickTime = System.currentTimeMillis()
            if (curClickTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                flag = true
            }
            // Updated even when false is returned, so calls at 5000 and 5600 ms give false and a
            // call at 6700 ms gives true.
            lastClickTime = curClickTime;
            return flag
        }
    }
}
