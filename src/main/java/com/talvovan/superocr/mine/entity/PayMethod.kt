/*
 * Holds an icon Int, a name and a mutable selection flag, all counted by equals.
 */
package com.talvovan.superocr.mine.entity

data class  PayMethod(var payIcon: Int,var payName: String,var iselect: Boolean)
