/*
 * Sets up push messaging in two stages: preInit configures the ACCS connection and pre-initializes
 * UMConfigure with an app key chosen by build type and the app's channel, and init then configures
 * the PushAgent, registers the device and the vendor channels, and installs a handler for
 * notification taps. isMainProcess finds the current process name by matching its pid in the
 * ActivityManager list and compares it with the package name, so callers can limit setup to one
 * process. closePush and openPush toggle delivery through the same PushAgent singleton and only
 * log the outcome.
 */
package com.talvovan.base.utils

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Process
import android.util.Log
import android.widget.Toast
import com.talvovan.base.BuildConfig
import com.orhanobut.logger.Logger
import com.talvovan.superocr.utils.ChannelUtil
import com.taobao.accs.ACCSClient
import com.taobao.accs.AccsClientConfig
import com.taobao.agoo.TaobaoRegister
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengCallback
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.MessageSharedPrefs
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar

object PushHelper {
    private val TAG = PushHelper::class.java.simpleName

    /**
     * 预初始化ACCS推送通道和友盟SDK
     */
    fun preInit(context: Context) {
        // Debug and release builds each get their own key, and the same key feeds both the ACCS
        // config (prefixed "umeng:") and UMConfigure.preInit below, keeping the two paired.
        val umengKey = if (BuildConfig.DEBUG) {
            "YOUR_UMENG_APP_KEY_DEBUG"
        } else {
            "YOUR_UMENG_APP_KEY_RELEASE"
        }
        // ACCS setup errors are caught and only printed, so UMConfigure.preInit still runs even if
        // the channel configuration throws.
        try {
            val builder = AccsClientConfig.Builder()
            val pushSecrect = if (BuildConfig.DEBUG) {
                "YOUR_UMENG_MESSAGE_SECRET_DEBUG"
            } else {
                "YOUR_UMENG_MESSAGE_SECRET_RELEASE"
            }
            builder.setAppKey("umeng:$umengKey")
            builder.setAppSecret(pushSecrect)
            // The same tag string is then passed to TaobaoRegister.setAccsConfigTag, linking
            // registration to this config.
            builder.setTag("default")
            ACCSClient.init(context, builder.build())
            TaobaoRegister.setAccsConfigTag(context, "default")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        UMConfigure.preInit(context, umengKey, ChannelUtil.getChannel(context))
    }

    /**
     * 初始化推送服务
     */
    fun init(context: Context) {
        val mPushAgent = PushAgent.getInstance(context)
        // Sound and the agent's display count are set to 0, while MessageSharedPrefs separately
        // stores 100; these writes repeat on every init call.
        mPushAgent.notificationPlaySound = 0
        mPushAgent.displayNotificationNumber = 0
        val instance = MessageSharedPrefs.getInstance(context)
        instance.setDisplayNotificationNumber(100)
        //注册推送服务
        mPushAgent.register(object : IUmengRegisterCallback {
            // The token is only logged here; it is not stored or sent anywhere by this code.
            override fun onSuccess(deviceToken: String) {
                //注册成功会返回device token
                Log.i(TAG, "deviceToken --> $deviceToken")
            }

            // A registration failure is only logged, and init carries on to register vendor
            // channels and the click handler regardless.
            override fun onFailure(errCode: String, errDesc: String) {
                Log.e(TAG, "register failure：--> code:$errCode,desc:$errDesc")
            }
        })
        //注册厂商推送通道
        registerDeviceChannel(context)
        //自定义通知打开动作的回调处理
        val notificationClickHandler: UmengNotificationClickHandler = object : UmengNotificationClickHandler() {
            // Only delegates, so launching the app keeps the SDK's default behaviour.
            override fun launchApp(context: Context, msg: UMessage) {
                super.launchApp(context, msg)
            }

            // super is not called, so default URL handling is replaced: URLs ending in "JHH5" are
            // ignored, and any other URL opens WebViewActivity with it as the "url" extra.
            // NEW_TASK is needed because the context here need not be an Activity.
            override fun openUrl(context: Context, msg: UMessage) {
                if (!msg.url.endsWith("JHH5")) {
                    context.startActivity(Intent().setClassName("com.talvovan.superocr", "com.talvovan.superocr.WebViewActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("url", msg.url))
                }
            }

            override fun openActivity(context: Context, msg: UMessage) {
                // msg.activity is started as a class inside com.talvovan.superocr, in place of the
                // default handling, which would start it a second time.
                context.startActivity(Intent().setClassName("com.talvovan.superocr", msg.activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }

            // The custom payload is shown as is in a long toast; nothing else acts on it.
            override fun dealWithCustomAction(context: Context, msg: UMessage) {
                Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show()
            }
        }
        //使用自定义的NotificationHandler
        mPushAgent.notificationClickHandler = notificationClickHandler
    }

    //注册通道
    private fun registerDeviceChannel(context: Context) {
        //小米注册
        MiPushRegistar.register(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")
        //华为
        HuaWeiRegister.register(context.applicationContext as Application)
        //oppo
        OppoRegister.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET")
        //Vivo
        VivoRegister.register(context)
    }

    /**
     * 判断是否是主进程
     */
    fun isMainProcess(context: Context): Boolean {
        val pakName = context.packageName
        // A null name never equals the package name, so an unknown process counts as not main;
        // processes other than the default one are named differently from the package.
        return getProcessName(context) == pakName
    }

    fun getProcessId(): Int {
        return Process.myPid()
    }

    /**
     * 根据当前Pid获取当前进程的名字，一般就是当前app的包名
     *
     * @param cxt 上下文
     * @return 返回进程的名字
     */
    fun getProcessName(cxt: Context): String? {
        val pid = getProcessId()
        val am = cxt.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null list makes the lookup return null at once; otherwise the first entry whose pid
        // matches gives the name, and null means no entry matched.
        val runningApps = am.runningAppProcesses ?: return null
        for (procInfo in runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName
            }
        }
        return null
    }


    fun closePush(context: Context) {
        // The outcome is reported through the callback and only logged, so callers get no result
        // from this method.
        PushAgent.getInstance(context).disable(object : IUmengCallback {
            override fun onSuccess() {
                Logger.e("成功关闭通知")
            }

            override fun onFailure(s: String, s1: String) {
                Logger.e("关闭通知失败 s:$s,s1:$s1")
            }

        })
    }

    fun openPush(context: Context) {

        // Mirrors closePush with enable on the same agent; success and failure are both logged at
        // error level.
        PushAgent.getInstance(context).enable(object : IUmengCallback {
            override fun onSuccess() {
                Logger.e("通知开启成功")
            }

            override fun onFailure(s: String, s1: String) {
                Logger.e("通知开启失败 s:$s,s1:$s1")
            }

        })
    }
}
