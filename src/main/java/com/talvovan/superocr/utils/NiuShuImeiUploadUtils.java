/*
 * Sets up the analytics SDK, then reports a device identifier on first install. The IMEI is sent
 * only below API 29 with READ_PHONE_STATE granted; otherwise an empty string is sent. On API 29+
 * it also asks MdidSdkHelper for the OAID. The result arrives in a listener that sets it as the
 * SDK's OAID and as an event parameter, and on first install puts it in the IMEI slot.
 */
package com.talvovan.superocr.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.quatatec.statistic.Configuration;
import com.quatatec.statistic.NiuDataAPI;

public class NiuShuImeiUploadUtils {


    private static final String TAG = NiuShuImeiUploadUtils.class.getName();

    public static void setNiuShuImeiEvent(Context context, boolean isFirstInstall) {
        if (context == null) {
            return;
        }
        // Runs before any setIMEI or setOaid call so those values go to an initialized SDK.
        initNiuShu(context);
        if (isFirstInstall) {
            //视为第一次启动应用
            if (Build.VERSION.SDK_INT >= 29) {
                // From API 29 ordinary apps cannot read the IMEI; this empty value may be replaced
                // by the OAID in the listener below.
                NiuDataAPI.setIMEI("");
            } else if (Build.VERSION.SDK_INT >= 23) {
                // Runtime permissions exist from API 23, so the grant is checked before reading
                // the IMEI.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    NiuDataAPI.setIMEI("");
                } else {
                    NiuDataAPI.setIMEI(getImei(context));
                }
            } else {
                // Below API 23 permissions are granted at install time; getImei still checks the
                // permission itself.
                NiuDataAPI.setIMEI(getImei(context));
            }
        }
        //oaid上传
        if (Build.VERSION.SDK_INT >= 29) {
            // The listener may run after this method returns; isFirstInstall is captured from the
            // parameter for use there.
            MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    Log.i(TAG, "b =" + b);
                    String oaid = null;
                    if (b) {
                        oaid = idSupplier.getOAID();
                    } else
                        oaid = "";
                    Log.i(TAG, "oaid =" + oaid);
                    NiuDataAPI.setOaid(oaid);
                    NiuDataAPI.addEventParam("oaid", oaid);
                    if (isFirstInstall) {
                        // On first install this replaces the empty IMEI set earlier on API 29+.
                        NiuDataAPI.setIMEI(oaid);
                    }
                }
            });
        }
    }

    public static void initNiuShu(Context context) {
        if (context == null) {
            return;
        }
        // Chained configuration that turns off automatic location and turns on timely reporting;
        // the init call receives the fully built object.
        NiuDataAPI.init(context, new Configuration().debugOn().logOpen().businessUrl("http://business.analytics.example/collect")
                .serverUrl("http://server.analytics.example/collect").setAutoLocation(false).setProductId("YOUR_PRODUCT_ID").setTimelyReport(true));
    }

    /**
     * The lint warning is suppressed because the method checks the permission itself before
     * calling TelephonyManager.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {
        String imei = "";
        if (context == null) {
            return imei;
        }

        // Returns "" for a null context, for API 29+, or when the permission is missing.
        if (Build.VERSION.SDK_INT >= 29) {
            return imei;
        } else if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return imei;
        }
        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // getImei exists from API 26; older versions use getDeviceId.
            imei = telephonyMgr.getImei();
        } else {
            imei = telephonyMgr.getDeviceId();
        }
        return imei;
    }
}
