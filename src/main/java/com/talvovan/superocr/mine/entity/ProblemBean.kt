/*
 * Holds a nullable title, fixed content, an integer weight and a selection flag.
 */
package com.talvovan.superocr.mine.entity

data class ProblemBean(
    var title: String?,
    val content: String,
    var weight: Int,
    var isSelect: Boolean
)
