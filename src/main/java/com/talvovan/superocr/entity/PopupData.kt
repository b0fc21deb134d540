/*
 * Pairs an optional AdBean with an optional VipPop, and either one may be null.
 */
package com.talvovan.superocr.entity

import java.io.Serializable

data class PopupData(val popup: AdBean?,
                     val vipDeadLinePop: VipPop?) : Serializable {

}
