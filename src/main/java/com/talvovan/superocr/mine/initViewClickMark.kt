/*
 * Function object that stores a fixed button_click entry in the given map, replacing any earlier
 * value.
 */
package com.talvovan.superocr.mine

import java.util.HashMap

object initViewClickMark: (HashMap<String, Any>) -> Unit {

    override fun invoke(it: HashMap<String, Any>) {
        it.put("button_click", "返回")
    }
}
