/*
 * Fixes BaseModel's payload type to FilePathData.
 */
package com.talvovan.ocr.entity

class CloudFileResp : BaseModel<FilePathData>()
