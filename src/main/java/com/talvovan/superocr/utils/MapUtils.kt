/*
 * Copies an object's field values into a map keyed by field name, reading each field through
 * reflection.
 */
package com.talvovan.superocr.utils

class MapUtils {
    companion object{
        @Throws(Exception::class)
        fun convertToMap(obj: Any): HashMap<String, Any?>? {
            val map: HashMap<String, Any?> = HashMap()
            // declaredFields lists this class's own fields, private ones included, but not
            // inherited fields.
            val fields = obj.javaClass.declaredFields
            for (i in fields.indices) {
                val name = fields[i].name
                val flag = fields[i].isAccessible //原来的访问控制权限
                fields[i].isAccessible = true //修改访问控制权限
                val o = fields[i][obj]
                map[name] = o.toString()
                // Restores the earlier flag so the field's accessibility is left as found.
                fields[i].isAccessible = flag //恢复访问控制权限
            }
            return map
        }
    }
}
