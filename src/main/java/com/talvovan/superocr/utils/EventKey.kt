/*
 * Distinct integer codes that identify events sent between screens.
 */
package com.talvovan.superocr.utils

object EventKey {
    const val KEY_TO_HOME = 1001
    const val KEY_TO_SCAN = 1000
    const val KEY_LOGIN_OUT = 1010
}
