/*
 * String keys for image processing modes, kept only in source and unchecked at runtime.
 */
package com.talvovan.ocr.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 拍摄处理类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FilterFlag {
    String ENHANCE = "enhance";
    String SHARPEN = "sharpen";
    String GRAY = "gray";
    String AI = "ai";
    String INK = "ink";
}
