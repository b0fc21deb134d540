/*
 * Serializable language entry holding a display name, a type string, an integer icon and a
 * selection flag. The class has no primary constructor, and each of its five constructors sets a
 * different subset of fields. Any field a constructor skips keeps its default of empty string, 0
 * or false.
 */
package com.talvovan.ocr.entity

import java.io.Serializable

class LanguageData : Serializable {
    var language = ""
    var type = ""
    var icon = 0
    var isSelected = false

    /**
     * Overloads are told apart only by parameter types, so (Int, String) here differs from (Int,
     * String, String) by the trailing type argument.
     */
    constructor(icon: Int, language: String) {
        this.language = language
        this.icon = icon
    }

    constructor(language: String) {
        this.language = language
    }

    constructor(language: String, selected: Boolean) {
        this.language = language
        isSelected = selected
    }

    constructor(icon: Int, language: String, selected: Boolean) {
        this.icon = icon
        this.language = language
        isSelected = selected
    }

    /**
     * Sets type while leaving isSelected false.
     */
    constructor(icon: Int, language: String, type: String) {
        this.icon = icon
        this.language = language
        this.type = type
    }
}
