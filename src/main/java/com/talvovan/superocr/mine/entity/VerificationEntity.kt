/*
 * Wraps a Session with an integer code and message, and is Serializable.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class VerificationEntity(
    val code :Int,
    val msg: String,
    val data: Session) :Serializable
