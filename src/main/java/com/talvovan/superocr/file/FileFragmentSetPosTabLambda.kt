/*
 * A callable that writes the current view name and the first item's url into a caller's map.
 */
package com.talvovan.superocr.file

import com.talvovan.superocr.entity.AppItemData

class FileFragmentSetPosTabLambda(private val items: java.util.ArrayList<AppItemData>) : (HashMap<String, Any>) -> Unit {
    override fun invoke(map: HashMap<String, Any>) {
        map["current_view_name"] = "文件"
        // Throws on an empty items list.
        map["material_name"] = items[0].url
    }
}
