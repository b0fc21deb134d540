/*
 * One button: label, remote icon, target url, local drawable resource.
 */
package com.talvovan.superocr.home.entity

import java.io.Serializable

data class BtnBean(
    val id: Int,
    val effectDesc: String,
    val icon: String,
    val url: String,
    val localIcon: Int
) : Serializable
