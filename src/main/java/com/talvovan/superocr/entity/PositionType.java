package com.talvovan.superocr.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 运营位置
 */
@Retention(RetentionPolicy.SOURCE)
public @interface PositionType {
    //首页 功能广告
    public final static int EVENT_HOME = 5;
    //文档管理页面 广告入口
    public final static int EVENT_FILE = 6;
    //一键整理 广告入口
    public final static int EVENT_APP = 7;
    //首页底部 广告入口
    public final static int EVENT_HOME_BANNER = 8;
    //一键整理底部 广告入口
    public final static int EVENT_APP_BANNER = 9;
    //文档管理页面 置顶广告
    public final static int EVENT_FILE_TOP = 10;
}
