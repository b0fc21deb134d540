/*
 * Binds BaseModel's type argument to OCR and adds no members of its own.
 */
package com.talvovan.ocr.entity

class TranslateResp : BaseModel<OCR>()
