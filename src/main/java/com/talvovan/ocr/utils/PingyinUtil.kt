/*
 * Converts Chinese text to lowercase pinyin without tone marks and keeps other characters as they
 * are. Both functions take the first reading of a character that has several. They differ in which
 * characters they try to convert and in how they handle lookup failures.
 */
package com.talvovan.ocr.utils

import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination

object PingyinUtil{
    /**
     * Converts every character above code 128, so "中a" becomes "zhonga". A non-ASCII character
     * with no reading is dropped, which is what happens to full-width punctuation.
     */
    fun getFullSpell(chinese: String): String {
        val arr = StringBuffer()
        val chineseArr = chinese.toCharArray()
        val defaultFormat = HanyuPinyinOutputFormat()
        defaultFormat.caseType = HanyuPinyinCaseType.LOWERCASE
        defaultFormat.toneType = HanyuPinyinToneType.WITHOUT_TONE
        for (i in chineseArr.indices) {
            // Code 128 itself is not greater than 128, so it is copied unchanged like ASCII.
            if (chineseArr[i] > 128.toChar()) {
                try {
                    // The same lookup can run up to three times for one character.
                    if (PinyinHelper.toHanyuPinyinStringArray(chineseArr[i], defaultFormat) != null &&
                            PinyinHelper.toHanyuPinyinStringArray(chineseArr[i], defaultFormat).isNotEmpty()) {
                        arr.append(PinyinHelper.toHanyuPinyinStringArray(chineseArr[i], defaultFormat)[0])
                    }
                } catch (e: BadHanyuPinyinOutputFormatCombination) {
                    e.printStackTrace()
                }
            } else {
                arr.append(chineseArr[i])
            }
        }
        return arr.toString()
    }

    /**
     * Trims the input first and converts only characters in the range U+4E00 to U+9FA5. WITH_V
     * writes ü as "v", so 女 becomes "nv".
     */
    fun getPingyin(inputStr: String) : String {
        var f = HanyuPinyinOutputFormat()
        f.caseType = HanyuPinyinCaseType.LOWERCASE
        f.toneType = HanyuPinyinToneType.WITHOUT_TONE
        f.vCharType = HanyuPinyinVCharType.WITH_V
        var input = inputStr.trim().toCharArray()
        var output = ""

        try{
            for (x in input){
                var curStr = x.toString();
                if(curStr.matches(Regex("[\\u4e00-\\u9fa5]+"))){
                    var temp = PinyinHelper.toHanyuPinyinStringArray(x , f);
                    output += temp[0];
                } else {
                    output += x.toString();
                }
            }
        } catch (e : BadHanyuPinyinOutputFormatCombination) {
            e.printStackTrace();
        }
        return output;
    }
}
