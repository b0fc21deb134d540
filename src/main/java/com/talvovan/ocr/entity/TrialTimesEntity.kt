/*
 * Binds BaseModel's type argument to ResultBean and declares no further members.
 */
package com.talvovan.ocr.entity

class TrialTimesEntity : BaseModel<ResultBean>()
