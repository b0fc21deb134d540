/*
 * Holds four read-only strings and is Serializable, since it implements Serializable directly.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

data class Recommend(val name: String, val avatar: String, val label: String, val recommend: String) : Serializable
