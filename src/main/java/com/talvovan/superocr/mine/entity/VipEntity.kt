/*
 * Combines Recommend and Privilege lists with a VipAct that may be null.
 */
package com.talvovan.superocr.mine.entity

data class VipEntity(val recommends : List<Recommend>,
                     val interests:List<Privilege>,
                     val vip: VipAct?)
