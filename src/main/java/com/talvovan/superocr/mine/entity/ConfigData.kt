/*
 * Holds three read-only strings and implements Serializable so it can be nested inside
 * ConfigEntity.
 */
package com.talvovan.superocr.mine.entity

data class ConfigData(
    val upgradeBtn: String,
    val qq: String,
    val qqKey: String,
    ): java.io.Serializable
