/*
 * Sets up the application process: onCreate applies OCR service defaults before the base class
 * runs, then initializes storage, preference, network, HTTP and OCR clients with the API base URL
 * and device ID. It reports whether this is the first launch to the IMEI upload helper. It starts
 * the extra OCR service SDKs only once "sp_key_agreement_agree" is true. Crash reporting is set up
 * last, with uploading limited to the main process.
 */
package com.talvovan.superocr.application

import android.os.Process
import com.talvovan.base.BaseApplication
import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.SpHelper
import com.talvovan.network.api.NetConfig
import com.talvovan.network.core.HttpHelper
import com.talvovan.ocr.service.OcrService
import com.talvovan.superocr.global.EvnConfig
import com.talvovan.superocr.utils.DeviceUtils
import com.talvovan.superocr.utils.NiuShuImeiUploadUtils
import com.talvovan.superocr.utils.PropertyConfig
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mmkv.MMKV
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

class App : BaseApplication() {

    fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            // cmdline holds the name followed by a NUL byte and no newline, so readLine keeps that
            // byte and the trim, which drops every char up to space, removes it.
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (EmptyUtil.isNotEmpty(processName)) {
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        // Null comes back when the file can't be read, and initBugly then treats the process as
        // the upload process.
        return null
    }

    fun initBugly() {
        // 获取当前包名
        val appContext = applicationContext
        val packageName = appContext.packageName
        // 获取当前进程名
        val processName = getProcessName(Process.myPid())
        // 设置是否为上报进程
        val strategy = CrashReport.UserStrategy(appContext)
        strategy.isUploadProcess = processName == null || processName == packageName
        // 初始化Bugly
        CrashReport.initCrashReport(appContext, "", false, strategy)
    }

    override fun onCreate() {
        OcrService.setupDefaultConfig()

        super.onCreate()

        context = this
        MMKV.initialize(this)
        PropertyConfig.init(context)
        SpHelper.init(context)
        NetConfig.init(context)
        HttpHelper.init(context, EvnConfig.API_BASE_URL)
        OcrService.init(this, EvnConfig.API_BASE_URL, DeviceUtils().getDeviceID() ?: "")

        // The flag defaults to true, so the helper gets true only while it is unset or still true;
        // both branches then store false.
        if (SpHelper.get("isFirstInstall", true) == true) {
            SpHelper.put("isFirstInstall", false)
            NiuShuImeiUploadUtils.setNiuShuImeiEvent(this, true)
        } else {
            SpHelper.put("isFirstInstall", false)
            NiuShuImeiUploadUtils.setNiuShuImeiEvent(this, false)
        }


        if (SpHelper.get("sp_key_agreement_agree", false) as Boolean) {
            OcrService.initNS()
            OcrService.initPushSDK()
            OcrService.initUmeng()
        }


        initBugly()

        Logger.addLogAdapter(AndroidLogAdapter())
    }
}
