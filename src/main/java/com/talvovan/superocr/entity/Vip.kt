/*
 * Holds one integer id, so generated equality compares only that id.
 */
package com.talvovan.superocr.entity

import java.io.Serializable

data class Vip(val id: Int): Serializable{
}
