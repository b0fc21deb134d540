/*
 * Serializable response wrapper carrying a status code, a message and a typed data payload.
 */
package com.talvovan.ocr.mvp

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class BaseModel<T> : Serializable {
     var code: Int = 0
        private set
     val msg: String = ""
     var data: T? = null
        private set
}
