/*
 * Groups DiscountEntity lists under string keys in a single HashMap named result.
 */
package com.talvovan.superocr.entity

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

data class DiscountRespEntity(val result: HashMap<String, ArrayList<DiscountEntity>>) : Serializable
