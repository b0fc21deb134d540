/*
 * A response model parameterised with OfficeData, which holds one nullable Office.
 */
package com.talvovan.ocr.entity

import java.io.Serializable

class OfficeEntity : BaseModel<OfficeEntity.OfficeData>() {

    data class OfficeData(val ocr: Office?) : Serializable
}
