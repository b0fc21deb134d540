/*
 * Button codes kept only in source; nothing checks the values at runtime.
 */
package com.talvovan.ocr.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *按钮类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface BtnType {
    int BTN_FIRST = 0;
    int BTN_SECOND = 1;
}
