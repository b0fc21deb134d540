/*
 * Wraps the ResultBean payload one level inside HomeBtnEntity's data.
 */
package com.talvovan.superocr.home.entity

import java.io.Serializable

data class Result(
        val result: ResultBean
) : Serializable
