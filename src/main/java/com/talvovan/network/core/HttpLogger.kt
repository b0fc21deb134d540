package com.talvovan.network.core

import com.talvovan.network.utils.Logger
import okhttp3.logging.HttpLoggingInterceptor
import java.net.URLDecoder

class HttpLogger : HttpLoggingInterceptor.Logger {

    private val Tag = HttpLogger::class.java.simpleName

    /**
     * Collects one exchange's lines so they print as a single entry.
     */
    private val mMessage= StringBuilder()

    override fun log(message: String) {

        // The buffer is cleared when any request line starts.
        if (message.startsWith("--> ") && !message.startsWith("--> END")) {
            mMessage.setLength(0);
        }

        mMessage.append("""
                ${formatJson(message)}

                """.trimIndent());
        // 响应结束，打印整条日志
        if (message.startsWith("<-- END HTTP")) {
            Logger.e(Tag, mMessage.toString());
        }


    }

    private fun formatJson(message: String): String {
        // 以{}或者[]形式的说明是响应结果的json数据，需要进行格式化
        if ((message.startsWith("{") && message.endsWith("}"))
            || (message.startsWith("[") && message.endsWith("]"))
        ) {
            return Logger.formatJson(message)
        }
        // Non-JSON lines are URL-decoded, so "%20" and "+" become spaces. A line with a malformed %
        // escape (an uploaded image's bytes) is logged as it is.
        return try { URLDecoder.decode(message, "utf-8") } catch (e: IllegalArgumentException) { message }
    }
}
