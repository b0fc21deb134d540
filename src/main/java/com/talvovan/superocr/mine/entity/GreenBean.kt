/*
 * Serializable pair of TextBean values, where either name or avatar may be null.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class GreenBean(
    var name: TextBean?,
    var avatar:TextBean?
) : Serializable
