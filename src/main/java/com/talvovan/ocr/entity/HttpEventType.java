/*
 * Request-side event codes; translation is 2 and certificate is 3, swapped against EventType, and
 * ALL uses 10000, outside the 0 to 5 range.
 */
package com.talvovan.ocr.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HttpEventType {
    int HTTP_EVENT_ALL = 10000;
    int HTTP_EVENT_LITERACY = 0;
    int HTTP_EVENT_SCANNING = 1;
    int HTTP_EVENT_TRANSLATION = 2;
    int HTTP_EVENT_CERTIFICATE = 3;
    int HTTP_EVENT_WORD = 4;
    int HTTP_EVENT_EXCEL = 5;
}
