/*
 * Marker view interface that PdfListPresenter takes in its constructor; it declares no callbacks.
 */
package com.talvovan.ocr.mvp.view

interface PdfListView{
}
