/*
 * Records a layout option's id, selection state and integer type.
 */
package com.talvovan.superocr.file.entity

class LayoutSortEntity(var id: Int, var isSelect: Boolean, var type: Int)
