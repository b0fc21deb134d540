/*
 * Holds one private suspend extension that a coroutine scope can run to open the VIP page after a
 * pause.
 */
package com.talvovan.superocr.file

import com.talvovan.ocr.utils.VIP_VIEW_TYPE_AUTO_JUMP
import com.talvovan.superocr.entity.AdBean
import com.talvovan.superocr.mine.VipActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

/**
 * 延迟 3 秒后自动跳转会员页，然后取消当前协程
 */
private suspend fun CoroutineScope.showAdAfterDelay(fragment: FileFragment, data: AdBean) {
    delay(3000)
    // requireActivity throws if the fragment has detached during the delay.
    VipActivity.startAnim(
        fragment.requireActivity(),
        4,
        VIP_VIEW_TYPE_AUTO_JUMP
    )
    cancel()

}
