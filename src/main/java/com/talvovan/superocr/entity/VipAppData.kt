/*
 * Holds three non-nullable strings: icon, app_subtitle and effectDesc.
 */
package com.talvovan.superocr.entity

import java.io.Serializable

data class VipAppData(val icon: String, val app_subtitle: String, val effectDesc: String): Serializable{
}
