/*
 * Wraps a single UserBean in a Serializable holder.
 */
package com.talvovan.superocr.mine.entity

data class DataOb(
    var user: UserBean
):java.io.Serializable
