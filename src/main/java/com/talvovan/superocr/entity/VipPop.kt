package com.talvovan.superocr.entity

import java.io.Serializable

/**
 * 功能：弹窗信息
 */
data class VipPop(
    val title: String,
    val describe: String,
    val pic: String,
    val button: String,
    var apps:  ArrayList<VipAppData> = ArrayList()
) : Serializable
