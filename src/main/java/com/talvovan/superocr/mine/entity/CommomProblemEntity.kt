/*
 * Groups a mutable list of ProblemBean items with a message and an integer code.
 */
package com.talvovan.superocr.mine.entity

import java.util.ArrayList

data class CommomProblemEntity(
    var data:ArrayList<ProblemBean>,
    var msg:String,
    var code:Int
)
