/*
 * Device and input helpers that read state from the context held in NetConfig or from a passed-in
 * context. getDeviceID builds a persistent device identifier by trying getImei, then getAndroidId,
 * then a random UUID, and saves the first non-empty result. getLastKnownLocation uses
 * checkHasPermission before asking any provider. isShouldHideKeyboard and hideKeyboard go
 * together: the first decides from a touch position whether the keyboard should close, and the
 * second closes it. Most lookups catch their own exceptions and return an empty string, null or
 * false rather than throwing.
 */
package com.talvovan.network.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.telephony.TelephonyManager
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import androidx.core.content.ContextCompat

import com.talvovan.base.utils.EmptyUtil
import com.talvovan.base.utils.SpHelper
import com.talvovan.network.api.NetConfig

import java.util.UUID

class DeviceUtils {

    /**
     * Picks the IMEI call that matches the SDK level. Any exception, such as a missing phone
     * permission, is swallowed, so the caller gets "" and can fall back.
     */
    fun getImei(): String {
        var imei = ""
        try {
            val tm = NetConfig.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.imei
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = tm.getDeviceId(0 /*slot*/)
            } else {
                imei = tm.deviceId
            }
        } catch (e: Exception) {
        }

        return imei
    }
    /**
     * Holds the most recently computed identifier. It is only used when no identifier is already
     * stored under "deviceId".
     */
    private var sDeviceID = ""
    fun getDeviceID(): String {
        // This logs the cached field before the lookup, so the first call logs "".
        Log.d("XNPushReceiver", "getDeviceID：$sDeviceID")
        if (EmptyUtil.isNotEmpty(SpHelper.get("deviceId"))) {
            return SpHelper.get("deviceId")
        }
        try {
            // The fallback order is IMEI, then Android ID, then a 32-character UUID with the
            // dashes removed. Each later source runs only while the value is still empty, so the
            // result is never empty.
            sDeviceID = getImei()
            if (EmptyUtil.isEmpty(sDeviceID)) {
                val buildVersion = Build.VERSION.SDK_INT
                if (EmptyUtil.isEmpty(sDeviceID)) {
                    sDeviceID = getAndroidId(NetConfig.context)
                }
                if (EmptyUtil.isEmpty(sDeviceID)) {
                    sDeviceID = UUID.randomUUID().toString().replace("-", "")
                }
            }
            if (EmptyUtil.isNotEmpty(sDeviceID)) {
                val sp = NetConfig.context.getSharedPreferences("orc_sp", Context.MODE_PRIVATE)
                // commit() writes synchronously, so the identifier is on disk before the method
                // returns.
                sp.edit().putString("deviceId", sDeviceID).commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // If an exception occurs partway through, whatever value was reached so far, possibly
            // "", is stored through SpHelper instead.
            SpHelper.put("deviceId", sDeviceID)
        }
        return sDeviceID
    }

    fun getAndroidId(context: Context): String {
        var androidid: String? = ""
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
                androidid = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            }
        } catch (e: Exception) {
        }
        // Maps both null and empty to "", so callers only need an emptiness check.
        return if (androidid.isNullOrEmpty()) "" else androidid
    }

    /**
     * Returns [latitude, longitude] from the most accurate last-known fix across all enabled
     * providers. It returns null when there are no providers, no cached fixes or no location
     * permission.
     */
    fun getLastKnownLocation(): Array<Double>? {
        val context = NetConfig.context
        var bestLocation: Location? = null
        val mLocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = mLocationManager.getProviders(true)
        for (provider in providers) {
            // Either fine or coarse permission is enough to continue. With neither, the method
            // returns null before it queries any provider.
            if (!checkHasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                !checkHasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                return null
            }
            val l = mLocationManager.getLastKnownLocation(provider)
                ?: continue
            // Accuracy is a radius in metres, so the smaller value wins. For example, a 20 m fix
            // replaces a 500 m one.
            if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                bestLocation = l
            }
        }
        if (bestLocation == null) {
            return null
        }
        return arrayOf(bestLocation.latitude,bestLocation.longitude)
    }

    /**
     * Null arguments are turned into exceptions so that the single catch maps them, and any other
     * failure, to false.
     */
    fun checkHasPermission(context: Context?, permission: String?): Boolean {
        try {
            if (context == null) {
                throw NullPointerException()
            }
            if (permission == null) {
                throw NullPointerException()
            }
            val checkResult = ContextCompat.checkSelfPermission(context, permission)
            return checkResult == PackageManager.PERMISSION_GRANTED
        } catch (error: Exception) {
            return false
        }
    }
    /**
     * 网络是否可用
     */
    fun isNetConnected(): Boolean {
        val connectivity = NetConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivity.activeNetworkInfo
        return info != null && info.isAvailable
    }

    /**
     * Returns true when the touch falls outside the focused EditText, and false for any other view
     * or for null. For example, with the field's window position at (100, 200) and a size of
     * 300×50, the bounds are 100–400 by 200–250. A touch at (50, 220) then returns true.
     */
    fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) { //判断得到的焦点控件是否包含EditText

            val l = intArrayOf(0, 0)
            v.getLocationInWindow(l)

            val left = l[0]
            val top = l[1]
            val bottom = top + v.height
            val right = left + v.width
            //保留点击EditText的事件
            return !(event.x > left && event.x < right
                    && event.y > top && event.y < bottom)
        }
        return false
    }

    fun hideKeyboard(token: IBinder?) {
        // A null window token does nothing.
        if (token != null) {
            val im = NetConfig.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    fun softInputFromWiddow(act: Activity){
        val imm = act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput flips the current keyboard state rather than only showing or only hiding
        // it.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    fun ishasSimCard(context: Context): Boolean {
        val telMgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = telMgr.simState
        var result = true
        // Only the ABSENT and UNKNOWN states give false. Every other state, such as a locked or
        // not-ready card, still counts as having a SIM.
        when (simState) {
            TelephonyManager.SIM_STATE_ABSENT -> result = false // 没有SIM卡
            TelephonyManager.SIM_STATE_UNKNOWN -> result = false
        }
        return result
    }
}
