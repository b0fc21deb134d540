package com.talvovan.superocr.utils;

import com.talvovan.base.BaseApplication;

/**
 * The app market the package was made for, which is its channel.
 */
public class MarketUtils {

    public static String getMarketId() {
        return ChannelUtil.getChannel(BaseApplication.getContext());
    }
}
