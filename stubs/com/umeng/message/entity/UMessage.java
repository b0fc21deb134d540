// Stand-in for the Umeng Push SDK's UMessage: the fields of a push message that the app reads.
package com.umeng.message.entity;

public class UMessage {
    public String url;
    public String activity;
    public String custom;
}
