/*
 * Groups buttons under one category name, keeping list order.
 */
package com.talvovan.superocr.home.entity

import java.io.Serializable

data class BtnGroup(
        val category: String,
        val applications: List<BtnBean>

) : Serializable
