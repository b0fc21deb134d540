/*
 * Generic serializable holder of an integer code, an optional payload of type T and a message.
 */
package com.talvovan.ocr.entity

import java.io.Serializable

open class BaseModel<T> : Serializable {
    var code = 0
        private set
    var data: T? = null
        private set
    val msg = ""
}
