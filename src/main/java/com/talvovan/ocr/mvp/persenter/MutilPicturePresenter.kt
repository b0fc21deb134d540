/*
 * Implements MutilPicturePresenterImpl for a MultiPictureView and a context, adding no members of
 * its own.
 */
package com.talvovan.ocr.mvp.persenter

import android.content.Context
import com.talvovan.ocr.mvp.persenter.impl.MutilPicturePresenterImpl
import com.talvovan.ocr.mvp.view.MultiPictureView

class MutilPicturePresenter(private val context: Context, private val view: MultiPictureView) :
    MutilPicturePresenterImpl
