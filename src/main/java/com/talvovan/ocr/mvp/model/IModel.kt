/*
 * Marker interface for models; it declares no members.
 */
package com.talvovan.ocr.mvp.model

interface IModel
