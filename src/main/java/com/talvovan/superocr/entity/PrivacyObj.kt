/*
 * Nests exactly one PrivacyData under the privacy property and has no other state.
 */
package com.talvovan.superocr.entity

import java.io.Serializable

data class PrivacyObj(val privacy: PrivacyData): Serializable {
}
