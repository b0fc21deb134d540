// Stand-in for ByteDance AppLog's InitConfig. It takes the settings; the stand-in SDK uses none of them.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;
import com.bytedance.mpaas.IEncryptor;

public class InitConfig {
    public InitConfig(String appId, String channel) {
    }

    public void setEncryptor(IEncryptor encryptor) {
    }

    public void setUriConfig(UriConfig uriConfig) {
    }

    public void setAbEnable(boolean enable) {
    }

    public void setLogger(ILogger logger) {
    }

    public void setPicker(Picker picker) {
    }

    public void setImeiEnable(boolean enable) {
    }

    public void setAutoTrackEnabled(boolean enable) {
    }

    public void setAutoStart(boolean autoStart) {
    }
}
