/*
 * Serializable ad item with picture, link and optional VIP and rule data.
 */
package com.talvovan.superocr.entity

import java.io.Serializable

data class AdBean(val pic:String, val link:String,
             val vip:Vip?,
             val rules:Rule?): Serializable{
    override fun toString(): String {
        return "" + pic + ", link=" + link + ", vip=" + vip+ ", rules=" + rules+ ")"
    }
}
