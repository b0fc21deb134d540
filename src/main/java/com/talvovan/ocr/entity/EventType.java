/*
 * Capture-mode codes numbered 0 to 5; translation is 3 here and certificate is 2, unlike the HTTP
 * set.
 */
package com.talvovan.ocr.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 拍摄类型
 */
@Retention(RetentionPolicy.SOURCE)
public @interface EventType {
    int EVENT_LITERACY = 0;
    int EVENT_SCANNING = 1;
    int EVENT_CERTIFICATE = 2;
    int EVENT_TRANSLATION = 3;
    int EVENT_WORD = 4;
    int EVENT_EXCEL = 5;
}
