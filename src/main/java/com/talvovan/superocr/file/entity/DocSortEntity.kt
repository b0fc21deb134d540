/*
 * Pairs a sort type label and id with its selection state.
 */
package com.talvovan.superocr.file.entity

class DocSortEntity(var type: String, var id: Int, var isSelect: Boolean)
