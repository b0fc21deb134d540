/*
 * Holds a document's fixed id, editable name and selection state.
 */
package com.talvovan.superocr.file.entity

class DocEntity(val id: Int, var name: String, var isSelect: Boolean)
