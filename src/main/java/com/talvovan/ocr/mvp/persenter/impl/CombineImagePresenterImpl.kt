/*
 * Marker contract for the combine-image presenter, which declares no methods to implement.
 */
package com.talvovan.ocr.mvp.persenter.impl

interface CombineImagePresenterImpl {
}
