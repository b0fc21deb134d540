/*
 * Serializable wrapper around a list of CloudFileEntity items under result.
 */
package com.talvovan.ocr.entity

import java.io.Serializable

data class CloudListData(
    val result: ArrayList<CloudFileEntity>,
) : Serializable
