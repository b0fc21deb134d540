/*
 * Provides a WeChat callback activity that inherits all behaviour from Umeng's WXCallbackActivity
 * unchanged.
 */
package com.talvovan.superocr.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity(){

}
