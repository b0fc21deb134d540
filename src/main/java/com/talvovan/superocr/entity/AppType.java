/*
 * Groups the string identifiers for app types as constants. The retention is SOURCE, so the
 * annotation is dropped at compile time. Each constant is a compile-time String that is inlined
 * wherever it is used, so a changed value only reaches code that is recompiled.
 */
package com.talvovan.superocr.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AppType {
    String APP_YINSHUATI = "yinshouti";
    String APP_SHOUXIETI = "shouxieti";
    String APP_DANZHANGSAOMIAO = "danzhansaomiao";
    String APP_DUOZHANGSAOMIAO = "duozhansaomiao";
    String APP_EXCEL = "excel";
    String APP_WORD = "word";
    String APP_PAGE = "apppage";
    String APP_ZHIFUYE = "zhifuye";
    String APP_FANYI = "fanyi";
    String APP_HUZHAO = "huzhao";
    String APP_YINYEZHIZHAO = "yinyezhizhao";
    String APP_SHENFENZHENG = "shenfenzheng";
    String APP_JIASHIZHENG = "jiashizheng";
    String APP_XINGSHIZHENG = "xingshizheng";
    String APP_YINHANGKA = "yinhangka";
    String APP_DAORUPDF = "daorupdf";
    String APP_DAORU = "daoru";
}
