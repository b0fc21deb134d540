/*
 * Pairs an icon string with content text, both read-only and Serializable.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class Privilege (
    val icon: String,
    val content: String
):Serializable
