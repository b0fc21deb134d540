/*
 * Holds two mutable strings, current and max; changing either also changes equality and hash code.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class StorageBean(
    var current: String,
    var max: String
) : Serializable
