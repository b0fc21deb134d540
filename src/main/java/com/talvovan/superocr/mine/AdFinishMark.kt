/*
 * Function object that stores a fixed material_name entry in the given map, replacing any earlier
 * value.
 */
package com.talvovan.superocr.mine

import java.util.HashMap

object AdFinishMark: (HashMap<String, Any>) -> Unit {

    override fun invoke(it: HashMap<String, Any>) {
        it.put("material_name", "会员页返回弹框")
    }
}
