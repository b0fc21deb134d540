/*
 * Carries string msg and code with one nested Updata; code is text here, unlike SignEntity's
 * integer.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class UpdataInfo(val msg: String, val code: String, val `data`: Updata) : Serializable {

}
