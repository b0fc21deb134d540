/*
 * Plain holder of a string type, an id and an isSelect flag, all reassignable.
 */
package com.talvovan.superocr.home.entity

class DocSortEntity(var type: String, var id: Int, var isSelect: Boolean) {

}
