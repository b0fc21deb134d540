/*
 * Serializable response wrapper pairing msg and code strings with a DataOb payload.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class Info(
    var msg: String,
    var code: String,
    var data: DataOb) : Serializable
