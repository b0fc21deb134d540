/*
 * Serializable wrapper holding exactly one read-only UpdataResult, which is itself declared
 * serializable.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class Updata(val result: UpdataResult) : Serializable {

}
