/*
 * Holds an integer version and a show flag, both fixed at construction.
 */
package com.talvovan.superocr.entity

import java.io.Serializable

data class PrivacyData(val version: Int, val show: Boolean): Serializable{
}
