/*
 * Carries one mutable showExchangeCode flag and implements Serializable.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class Powers(
    var showExchangeCode: Boolean
) : Serializable
