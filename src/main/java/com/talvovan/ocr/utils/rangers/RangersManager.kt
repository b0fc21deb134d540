/*
 * Configures and starts the AppLog analytics SDK. Most methods do nothing unless enable is set,
 * and enable defaults to false in debug builds. preInit must run first: it builds the InitConfig,
 * reads whether the user accepted the agreement, and initializes AppLog with auto-start only in
 * that case. init then starts AppLog by hand when auto-start was off. The other methods forward
 * user ID and header changes, and flush pushes pending events on a background thread.
 */
package com.talvovan.ocr.utils.rangers

import com.bytedance.applog.AppLog
import com.bytedance.applog.InitConfig
import com.bytedance.applog.UriConfig
import com.bytedance.applog.ILogger
import com.bytedance.applog.picker.Picker
import com.bytedance.applog.encryptor.EncryptorUtil
import com.bytedance.mpaas.IEncryptor
import com.talvovan.base.BaseApplication
import com.talvovan.base.BuildConfig
import com.talvovan.superocr.utils.ChannelUtil
import com.talvovan.base.utils.SpHelper
import com.talvovan.ocr.utils.runInBack
import com.orhanobut.logger.Logger

object RangersManager {
    var autoStart = false

    var enable = !BuildConfig.DEBUG
    const val log = false

    fun preInit() {
        if (!enable) return
        val app = BaseApplication.getApplication()
        val config =
            InitConfig("YOUR_RANGERS_APP_ID", ChannelUtil.getChannel(BaseApplication.getContext()))
        config.setEncryptor(object : IEncryptor {
            override fun encrypt(data: ByteArray, data_len: Int): ByteArray? {
                return EncryptorUtil.encrypt(data, data_len)
            }
        })
        config.setUriConfig(UriConfig.createByDomain("https://analytics.example", null))
        config.setAbEnable(false)
        // The logger lambda ignores its arguments, so SDK log output is dropped.
        config.setLogger(ILogger { p0, p1 -> })
        config.setPicker(Picker(app, config))
        config.setImeiEnable(true)
        config.setAutoTrackEnabled(true)
        AppLog.setEncryptAndCompress(!BuildConfig.DEBUG)
        // init reads this value, so preInit must run before init or init will start AppLog even
        // after an auto-start.
        autoStart = SpHelper.get("sp_key_agreement_agree", false) as Boolean
        config.setAutoStart(autoStart)
        AppLog.init(app, config)
    }

    fun init() {
        if (!enable) return
        if (autoStart) Logger.d("RangersAppLog: init start auto")
        else {
            AppLog.start()
            Logger.d("RangersAppLog: init start")
        }
    }

    fun setUserUniqueID(userId: String) {
        if (!enable) return
        AppLog.setUserUniqueID(userId)
    }

    fun setHeader(headers: HashMap<String, Any>) {
        if (!enable) return
        AppLog.setHeaderInfo(headers)
    }

    fun removeHeader(headerKey: String) {
        if (!enable) return
        AppLog.removeHeaderInfo(headerKey)
    }

    fun flush() {
        // Debug builds skip the real flush but still log it, and this method does not check
        // enable.
        runInBack({
            if (!BuildConfig.DEBUG) AppLog.flush()
            Logger.d("RangersAppLog: flush")
        })
    }
}
