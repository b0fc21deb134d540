/*
 * Two separate lists of button groups; var lets each be reassigned.
 */
package com.talvovan.superocr.home.entity

import java.io.Serializable

data class ResultBean(
        var home: List<BtnGroup>,
        var homeTopRight: List<BtnGroup>
) : Serializable
