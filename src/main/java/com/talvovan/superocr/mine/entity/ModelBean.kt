package com.talvovan.superocr.mine.entity

import java.io.Serializable

/**
 * ModelBean
 *
 * @property code Int
 * @property msg String
 * @property data Models
 */
class ModelBean(
    val code: Int,
    val msg: String,
    val data: Models
) : Serializable
