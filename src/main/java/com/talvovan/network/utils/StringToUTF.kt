package com.talvovan.network.utils

class StringToUTF {

    companion object {

        /**
         * unicode 转 UTF-8
         */
        fun unicodeToUTF_8(src: String?): String? {
            if (src == null) {
                return null
            }
            println("src: $src")
            val out = StringBuilder()
            var i = 0
            while (i < src.length) {
                val c = src[i]
                if (i + 6 <= src.length && c == '\\' && src[i + 1] == 'u') {
                    val hex = src.substring(i + 2, i + 6)
                    try {
                        out.append(hex.toInt(16).toChar())
                    } catch (nfe: NumberFormatException) {
                        nfe.fillInStackTrace()
                        // If the four characters are not valid hex, the six-character sequence is
                        // kept verbatim and scanning continues after it.
                        out.append(src, i, i + 6)
                    }

                    i += 6
                } else {
                    out.append(src[i])
                    i++
                }
            }
            return out.toString()
        }

    }
}
