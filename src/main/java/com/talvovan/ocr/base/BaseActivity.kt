package com.talvovan.ocr.base

/** Base of the camera, certificate and translate screens. */
open class BaseActivity : RootBaseActivity()
