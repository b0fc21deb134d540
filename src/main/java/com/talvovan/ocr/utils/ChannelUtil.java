/*
 * Reads a distribution channel name from the installed APK and caches it in a static field. The
 * channel is the name of the first META-INF entry beginning with "channel_", minus that prefix,
 * and it falls back to "official" when no such entry exists or the APK cannot be read.
 */
package com.talvovan.ocr.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.talvovan.base.utils.EmptyUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {
    private static final String CHANNEL_KEY = "channel_";
    private static final String CHANNEL_REPLACE = "META-INF/"+CHANNEL_KEY;
    public static final String DEFAULT_CHANNEL = "official";
    private static String sChannel;

    /**
     * Scans the APK on every call and never touches the cache; an empty result becomes
     * DEFAULT_CHANNEL.
     */
    public static String setChannel(Context context){
        String channel = getChannelFromApk(context, CHANNEL_KEY);
        if (EmptyUtil.INSTANCE.isEmpty(channel)) channel = DEFAULT_CHANNEL;
        return channel;
    }
    public static String getChannel(Context context){
        // The first call scans the APK; later calls reuse sChannel, which is never empty after
        // that because of the fallback.
        if (EmptyUtil.INSTANCE.isEmpty(sChannel)) sChannel = setChannel(context);
        return sChannel;
    }
    //从apk中获取渠道信息
    private static String getChannelFromApk(Context context, String channelKey) {
        //从apk包中获取
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        //默认放在meta-inf/里， 所以需要再拼接一下
        String key = "META-INF/" + channelKey;
        // Stays empty if no entry matches or opening the zip throws, which later leads to the
        // default channel.
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Stops at the first match, so if there are several channel entries, the first in
                // zip order wins.
                if (entryName.startsWith(key)) {
                    ret = entryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Strips the fixed prefix, so "META-INF/channel_abc" yields "abc"; this lines up with the
        // searched key only because the sole caller passes CHANNEL_KEY.
        return ret.replace(CHANNEL_REPLACE,"");
    }
}
