/*
 * Fixes BaseModel's payload type to CloudListData.
 */
package com.talvovan.ocr.entity

class CloudListResp : BaseModel<CloudListData>()
