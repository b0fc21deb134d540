/*
 * Maps string keys to AppData lists in a result property that can be reassigned after
 * construction.
 */
package com.talvovan.superocr.entity

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

data class PosTabResult(var result: HashMap<String, ArrayList<AppData>>): Serializable {
}
