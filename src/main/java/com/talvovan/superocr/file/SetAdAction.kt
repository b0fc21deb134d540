/*
 * After a 3-second delay, opens VipActivity in auto-jump mode from the fragment's activity, then
 * cancels the given scope.
 */
package com.talvovan.superocr.file

import com.talvovan.ocr.utils.VIP_VIEW_TYPE_AUTO_JUMP
import com.talvovan.superocr.entity.AdBean
import com.talvovan.superocr.mine.VipActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

class SetAdAction(private val fragment: FileFragment, private val data: AdBean) {

    suspend fun run(scope: CoroutineScope) {
        delay(3000)
        // requireActivity throws if the fragment is no longer attached when the delay ends.
        VipActivity.startAnim(fragment.requireActivity(), 4, VIP_VIEW_TYPE_AUTO_JUMP)
        // Cancelling the scope also cancels any other coroutines in it.
        scope.cancel()
    }
}
