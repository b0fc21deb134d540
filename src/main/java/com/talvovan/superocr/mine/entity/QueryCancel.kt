/*
 * Wraps a code, a message and a QueryCancelData payload, which is also Serializable.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class QueryCancel(val code: Int, val msg: String, val data: QueryCancelData) : Serializable
