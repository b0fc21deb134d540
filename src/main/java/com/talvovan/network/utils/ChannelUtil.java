/*
 * Finds a distribution channel name by scanning the installed APK's zip entries for a
 * "META-INF/channel_" file and caches it in a static field. getChannel calls setChannel once,
 * which reads the APK through getChannelFromApk and falls back to "official" when no entry is
 * found or the read fails.
 */
package com.talvovan.network.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.talvovan.base.utils.EmptyUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtil {

    public static final String CHANNEL_REPLACE="META-INF/channel_";
    public static final String DEFAULT_CHANNEL="official";
    public static final String CHANNEL_KEY="channel_";

    /**
     * Because setChannel never returns an empty string, the first getChannel call fills this and
     * later calls skip the APK scan.
     */
    public static String sChannel;

    public static String getChannel(Context context){
        if(EmptyUtil.INSTANCE.isEmpty(sChannel)){
            sChannel=setChannel(context);
        }
        return sChannel;
    }

    public static String getChannelFromApk(Context context, String channelPrefix) {
        // With the prefix "channel_" this equals CHANNEL_REPLACE; any other prefix would not be
        // stripped by the replace at the end.
        final String targetStr = "META-INF/" + channelPrefix;


        //使用ZipFile读取
        ZipFile zipfile = null;
        try {
            ApplicationInfo ai = context.getApplicationInfo();
            String sourceDir = ai.sourceDir;

            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            String entryName = "";
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                entryName = entry.getName();
                // Stops at the first matching entry, e.g. "META-INF/channel_abc", which later
                // yields "abc".
                if (entryName.startsWith(targetStr)) {
                    break;
                }
            }
            // Needed because the loop also ends when entries run out, leaving entryName as the
            // last entry's name, or "" for an empty archive.
            if (!entryName.startsWith(targetStr)) {
                return "";
            }

            return entryName.replace(CHANNEL_REPLACE, "");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != zipfile) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an IOException while opening or scanning the archive.
        return "";
    }

    public static String setChannel(Context context) {
        String channel_id = getChannelFromApk(context,CHANNEL_KEY);
        if (EmptyUtil.INSTANCE.isEmpty(channel_id)) {
           return DEFAULT_CHANNEL;
        }
        return channel_id;
    }
}
