/*
 * Orders FileEntity items by the first upper-cased letter of the string PingyinUtil.getFullSpell
 * returns for each fileName, and puts entries whose spelling is empty first.
 */
package com.talvovan.superocr.utils

import android.util.Log
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.ocr.db.FileEntity
import com.talvovan.ocr.utils.PingyinUtil
import java.util.Comparator

class PinyinComparator : Comparator<FileEntity> {

    override fun compare(p0: FileEntity, p1: FileEntity): Int {
        val py1 = PingyinUtil.getFullSpell(p0.fileName)
        val py2 = PingyinUtil.getFullSpell(p1.fileName)
        if (EmptyUtil.isEmpty(py1) && EmptyUtil.isEmpty(py2)) return 0
        if (EmptyUtil.isEmpty(py1)) return -1
        if (EmptyUtil.isEmpty(py2)) return 1
        var str1 = ""
        var str2 = ""
        try {
            str1 = py1.toUpperCase().substring(0, 1)
            str2 = py2.toUpperCase().substring(0, 1)
        } catch (exception: Exception) {
            exception.printStackTrace()
            Log.e("PinyinComparator", "某个str为\" \" 空")
        }

        // Only the first letter counts, so spellings "an" and "bei" give "A" and "B" and a
        // negative result, while "an" and "ai" both give "A" and compare equal.
        return str1.compareTo(str2)
    }

}
