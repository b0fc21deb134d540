/*
 * Implements CombineImagePresenterImpl for a MultiPictureView and a context, declaring no members
 * of its own.
 */
package com.talvovan.ocr.mvp.persenter

import android.content.Context
import com.talvovan.ocr.mvp.persenter.impl.CombineImagePresenterImpl
import com.talvovan.ocr.mvp.view.MultiPictureView

class CombineImagePresenter(private val context: Context, private val view: MultiPictureView) :
    CombineImagePresenterImpl
