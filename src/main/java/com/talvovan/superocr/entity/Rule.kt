/*
 * Holds a single onlyToVip flag that cannot change once the instance is built.
 */
package com.talvovan.superocr.entity

import java.io.Serializable

data class Rule(val onlyToVip: Boolean): Serializable {
}
