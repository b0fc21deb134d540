package com.talvovan.ocr.utils

class StringToUTF {
 companion object{
     //unicode进行十六进制转码
     fun unicodeToUTF_8(src: String?): String? {
         if (null == src) {
             return null
         }

         println("src: $src")
         val out = StringBuilder()
         var i = 0
         while (i < src.length) {
             val c = src[i]
             if (i + 6 <= src.length && c == '\\' && src[i + 1] == 'u') {
                 val a = src.substring(i + 2, i + 6)
                 val temp: Int
                 try {
                     temp = Integer.parseInt(a, 16)
                     out.append(temp.toChar())
                 } catch (e: NumberFormatException) {
                     e.fillInStackTrace()
                     out.append(src, i, i + 6)
                 }
                 //跳过转义序列
                 i += 5
             } else {
                 out.append(src[i])
             }
             i++
         }
         return out.toString()
     }
 }

}
