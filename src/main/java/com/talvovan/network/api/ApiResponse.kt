/*
 * Holds a server reply: an integer code, a message and the typed payload.
 */
package com.talvovan.network.api

data class ApiResponse<T>(
    val code: Int,
    val message: String,
    val data: T
)
