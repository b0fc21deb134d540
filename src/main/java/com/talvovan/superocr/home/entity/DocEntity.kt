/*
 * Plain holder of an id, a name and a mutable isSelect flag.
 */
package com.talvovan.superocr.home.entity

class DocEntity(val id: Int, var name: String, var isSelect: Boolean)
