/*
 * Binds BaseModel's type argument to ContentData and adds nothing beyond it.
 */
package com.talvovan.ocr.entity

class UploadResp : BaseModel<ContentData>()
