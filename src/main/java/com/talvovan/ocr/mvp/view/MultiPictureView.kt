/*
 * Marker view interface with no callbacks; it does not extend IView, so it has no loading hooks.
 */
package com.talvovan.ocr.mvp.view

interface MultiPictureView {
}
