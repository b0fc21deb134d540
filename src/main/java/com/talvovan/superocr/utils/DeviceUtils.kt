/*
 * Gathers device facts for the app: a persistent device id, the IMEI, the Android ID, the last
 * known coordinates, network state and SIM presence, plus soft-keyboard helpers. Most lookups use
 * NetConfig.context rather than a passed Context. getDeviceID builds the id by trying the stored
 * value, the IMEI, the Android ID and a random UUID in turn. It caches the result in the instance
 * and writes it to SpHelper under "deviceId", so a new instance returns the same id. The id
 * helpers catch exceptions and fall back to empty strings.
 */
package com.talvovan.superocr.utils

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

class DeviceUtils{
    /**
     * Per-instance cache of the device id; an empty value means it has not been resolved yet.
     */
    private var sDeviceID = ""


    /**
     * Returns "" when the telephony call throws, for example a SecurityException when the
     * phone-state permission is not granted.
     */
    fun getImei(): String {
        val mImei = ""
        try {
            val tm = NetConfig.context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // API 26 and later read imei, API 23 to 25 read getDeviceId for slot 0, and older
            // versions read deviceId.
            val imei: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                tm.imei
            } else if (Build.VERSION.SDK_INT >= 23) {
                tm.getDeviceId(0)
            } else {
                tm.deviceId
            }
            return imei
        } catch (e: Exception) {
        }

        return mImei
    }

    /**
     * 获取唯一的deviceld
     */
    fun getDeviceID(): String {
        Log.d("XNPushReceiver", "getDeviceID：" + sDeviceID!!)
        // A cached id is returned at once without reading storage again.
        if (EmptyUtil.isNotEmpty(sDeviceID)) {
            return sDeviceID
        } else {
            try {

                // The id stored under "deviceId" comes first, as in network DeviceUtils; then IMEI,
                // Android ID and a random UUID. The result is stored under "deviceId".
                sDeviceID = SpHelper["deviceId"]
                if (EmptyUtil.isEmpty(sDeviceID)) sDeviceID = getImei()
                // Each later source is tried only while the id is still empty, so the first
                // non-empty value wins.
                if (EmptyUtil.isEmpty(sDeviceID)) {
                    val androidSDKVersion = Build.VERSION.SDK_INT
                    if (EmptyUtil.isEmpty(sDeviceID)) {
                        sDeviceID = getAndroidId(NetConfig.context)
                    }
                    if (EmptyUtil.isEmpty(sDeviceID)) {
                        // Removing the dashes leaves 32 hex characters, since a UUID string has 36
                        // characters including 4 dashes.
                        sDeviceID = UUID.randomUUID().toString().replace("-", "")
                    }
                }
                // Persisting here keeps a random UUID stable across launches; otherwise each run
                // without an IMEI or Android ID would get a new id.
                if (EmptyUtil.isNotEmpty(sDeviceID)) {
                    SpHelper.put("deviceId", sDeviceID)
                }
            } catch (e: Exception) {
                // After an exception the method returns whatever sDeviceID held at that point,
                // which may still be empty.
                e.printStackTrace()
            }

            return sDeviceID
        }
    }

    fun getAndroidId(context: Context): String {
        var androidId: String? = ""
        try {
            androidId = if (Build.VERSION.SDK_INT >= 3) {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } else {
                ""
            }
        } catch (e: Exception) {
        }

        // A null or empty ANDROID_ID both become "", so callers only have to check for empty.
        return if (androidId != null && androidId.length != 0) androidId else ""
    }


    /**
     * 获取gps坐标
     */
    val lastKnownLocation: Array<Double>?
        get() {
            val context = NetConfig.context
            var result: Array<Double>? = null

            val mLocationManager: LocationManager

            mLocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // Passing true lists only enabled providers; with none enabled, the loop is skipped
            // and null is returned.
            val providers = mLocationManager.getProviders(true)
            var bestLocation: Location? = null
            for (provider in providers) {
                // If neither fine nor coarse location is granted, the getter returns null before
                // any location is read.
                if (!checkHasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) &&
                    !checkHasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                ) {
                    return result
                }

                val l = mLocationManager.getLastKnownLocation(provider)
                if (l == null) {
                    continue
                }
                // A smaller accuracy value is a tighter radius, so a fix with 12 m replaces one
                // with 40 m.
                if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                    bestLocation = l
                }
            }
            if (bestLocation != null) {
                // The array is ordered latitude first, then longitude.
                result = arrayOf(bestLocation.latitude, bestLocation.longitude)
            }
            return result
        }

    /**
     * 是否给某个权限
     * @param context
     * @param permission
     * @return
     */
    fun checkHasPermission(context: Context?, permission: String?): Boolean {
        var hasPermission = false
        try {
            // A null context or permission makes the !! throw, which is caught, so the result is
            // false.
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    permission!!
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                hasPermission = true
            }
        } catch (ex: Exception) {
        }
        return hasPermission
    }

    val isNetConnected: Boolean
        get() {
            val connectivity =
                NetConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivity.activeNetworkInfo
            // This reports whether the active network is available, not whether it is fully
            // connected.
            return networkInfo != null && networkInfo.isAvailable
        }

    /**
     * Returns true when a touch lands outside an EditText, so the caller can hide the keyboard;
     * for a null or non-EditText view it returns false.
     */
    fun isShouldHideKeyboard(v: View?, event: MotionEvent): Boolean {
        if (v != null && v is EditText) {
            val leftTop = intArrayOf(0, 0)
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop)
            val left = leftTop[0]
            val top = leftTop[1]
            val bottom = top + v.getHeight()
            val right = left + v.getWidth()
            // The comparisons are strict, so a touch exactly on the edge counts as outside; the
            // bounds are window coordinates from getLocationInWindow.
            return !(event.x > left && event.x < right && event.y > top && event.y < bottom)
        }
        return false
    }

    fun hideKeyboard(token: IBinder?) {
        if (token != null) {
            val im = NetConfig.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS hides a keyboard the user did not open explicitly; a null token does
            // nothing.
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    /**
     * 强制弹出软键盘
     */
    fun softInputFromWiddow(act: Activity) {
        val imm = act.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // toggleSoftInput shows the keyboard when it is hidden and hides it when it is shown.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * 是否有sim卡
     */
    fun ishasSimCard(context:Context):Boolean {
        val telMgr: TelephonyManager =
            context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val simState = telMgr.simState
        var result = true
        // Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN give false; every other state, including
        // PIN- and PUK-locked states, gives true.
        when (simState) {
            TelephonyManager.SIM_STATE_ABSENT -> {
                //"无卡"
                result = false
            }
            TelephonyManager.SIM_STATE_UNKNOWN -> {
                //"未知状态"
                result = false
                return result
            }
            TelephonyManager.SIM_STATE_NETWORK_LOCKED ->
                //"需要NetworkPIN解锁"
                result
            TelephonyManager.SIM_STATE_PIN_REQUIRED ->
                //"需要PIN解锁"
                result
            TelephonyManager.SIM_STATE_PUK_REQUIRED ->
                //"需要PUK解锁"
                result
            TelephonyManager.SIM_STATE_READY ->
                //"良好"
                result
        }
        return result
    }
}
