/*
 * Finds the install channel by scanning the installed APK as a zip for an entry named
 * META-INF/channel_<name>. It uses the rest of that name as the channel, or "official" when no
 * entry matches. getChannel caches the result in a static field, so later calls skip the scan.
 * isMarket and isMarketDefineAdd instead compare the market ID from MarketUtils against fixed
 * lists, and only the second list includes official.
 */
package com.talvovan.superocr.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.talvovan.base.utils.EmptyUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

//获取渠道，未找到渠道标记时使用默认渠道（非渠道包）
public class ChannelUtil {
    //默认的渠道包，非渠道包
    public final static String DEFAULT_CHANNEL = "official";
    /**
     * Null until the first getChannel; after that it is never empty, because setChannel
     * substitutes the default.
     */
    private static String sChannel;//缓存一下当前的渠道名称，避免反反复复地获取

    private static final String CHANNEL_KEY = "channel_";
    private static final String CHANNEL_REPLACE = "META-INF/channel_";

    /**
     * Despite its name it only computes the channel and does not store it; getChannel does the
     * caching, and each direct call rescans the APK.
     */
    public static String setChannel(Context context) {
        String channel = getChannelFromApk(context, CHANNEL_KEY);
        if (EmptyUtil.INSTANCE.isEmpty(channel)) {
            channel = DEFAULT_CHANNEL;
        }
        return channel;
    }

    //获取渠道号
    public static String getChannel(Context context) {
        if (EmptyUtil.INSTANCE.isEmpty(sChannel)) {
            sChannel = setChannel(context);
        }
        return sChannel;
    }

    /**
     * Reads the entry name only, not the entry's contents. Example: an entry
     * "META-INF/channel_xiaomi" yields "xiaomi". If the zip cannot be read, it returns "", which
     * the caller maps to the default.
     */
    private static String getChannelFromApk(Context context, String channelKey) {
        //从apk包中获取
        ApplicationInfo appinfo = context.getApplicationInfo();
        String sourceDir = appinfo.sourceDir;
        //注意这里：默认放在meta-inf/里， 所以需要再拼接一下
        String key = "META-INF/" + channelKey;
        String ret = "";
        ZipFile zipfile = null;
        try {
            zipfile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipfile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                String entryName = entry.getName();
                // Prefix match, so the first matching entry in zip order wins if several exist.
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
        // Strips the fixed prefix, which equals "META-INF/" + CHANNEL_KEY only for the key used
        // here; an empty ret stays empty.
        return ret.replace(CHANNEL_REPLACE, "");
    }

    /**
     * 是否为应用市场
     */
    public static boolean isMarket() {
        String marketId = MarketUtils.getMarketId();
        String[] res = {"360", "anzhi", "baidu", "huawei", "meizu", "mumayi", "oppo", "sougou", "vivo", "wandoujia", "xiaomi", "yingyongbao", "yingyonghui", "lianxiang", "sanxing"};
        List<String> channels = Arrays.asList(res);
        // Exact, case-sensitive match; a null market ID simply returns false.
        return channels.contains(marketId);
    }

    /**
     * 用于定位是否为包含默认包在内的应用市场渠道
     */
    public static boolean isMarketDefineAdd() {
        String marketId = MarketUtils.getMarketId();
        String[] res = {"360", "anzhi", "baidu", "huawei", "meizu", "mumayi", "oppo", "sougou", "vivo", "wandoujia", "xiaomi", "yingyongbao", "yingyonghui", "lianxiang", "sanxing", "official"};
        List<String> channels = Arrays.asList(res);
        // Same list as isMarket plus the default channel name.
        return channels.contains(marketId);
    }

}
