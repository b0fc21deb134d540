/*
 * Wraps one mutable text string; reassigning it changes the object's equality and hash code.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class TextBean (var text: String):Serializable
