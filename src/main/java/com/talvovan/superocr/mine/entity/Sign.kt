/*
 * Wraps one string field; as a plain class, instances compare by identity, not by value.
 */
package com.talvovan.superocr.mine.entity

import java.io.Serializable

class Sign (val pre_entrustweb_id: String): Serializable  {

}
