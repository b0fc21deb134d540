package com.talvovan.ocr

/** The camera's mode (firstType) and sub-mode (secondType) values, and the crop fromType of a shot. */
object Code {
    const val EVENT_WORD = 0 //拍照识字
    const val EVENT_SCAN = 1
    const val EVENT_TRANSLATE = 3
    const val EVENT_IMG_TO_WORD = 4
    const val EVENT_EXCEL = 5
    const val EVENT_MULTIPLE = 6
    const val F_PRINT = 0
    const val CLICK_PREVIEW = 0
    const val CLICK_TAKE_PHOTO = 0
}
