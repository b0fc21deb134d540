/*
 * Document-type codes running from 21 to 25 without gaps and ending at 26, kept only in source.
 */
package com.talvovan.ocr.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 证件类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IDType {
    int TYPE_ID = 21;
    int TYPE_BANK = 22;
    int TYPE_BUSINESS = 23;
    int TYPE_PASSPORT = 24;
    int TYPE_DRIVER = 25;
    int TYPE_DRIVING = 26;
}
