// Stand-in for the Umeng Share SDK's SHARE_MEDIA: the social platforms the app signs in with.
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    WEIXIN, QQ;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
