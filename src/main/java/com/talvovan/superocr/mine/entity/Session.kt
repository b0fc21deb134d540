/*
 * Holds one session identifier string as a serializable value with generated equality, hashing and
 * copy.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class Session(val sessionId : String) : Serializable {

}
