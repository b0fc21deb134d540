package com.talvovan.base.mvp

/**
 * Base view interface that all views should implement from
 */
interface BaseView
