/*
 * Plain holder of an id, an isSelect flag and an integer type, all reassignable.
 */
package com.talvovan.superocr.home.entity

class LayoutSortEntity(var id: Int, var isSelect: Boolean, var type: Int) {

}
