/*
 * Sort-order codes kept only in source, so nothing checks them at runtime.
 */
package com.talvovan.ocr.db;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 排序类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface SortFlag {
    int ASC = 0;
    int DESC = 1;
}
