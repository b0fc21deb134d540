/*
 * Holds msg and code with an ArrayList of Meal; MealInfo is not Serializable, though each Meal is.
 */
package com.talvovan.superocr.mine.entity

import java.util.ArrayList

data class MealInfo(
    var msg: String,
    var code: String,
    var data: ArrayList<Meal>) {

}
