/*
 * Window, size and permission helpers. Each is a plain function taking a Context or Activity, plus
 * an extension that forwards to it. The JvmName annotations give the extensions their own JVM
 * names so they don't clash with the plain functions. The constants number the places a VIP page
 * can be opened from.
 */
package com.talvovan.ocr.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.core.content.ContextCompat

/** Where a VIP page was opened from, for its analytics. */
const val VIP_VIEW_TYPE_TOP_ICON = 1
const val VIP_VIEW_TYPE_BANNER = 2
const val VIP_VIEW_TYPE_DIALOG = 3
const val VIP_VIEW_TYPE_BOTTOM_DIALOG = 4
const val VIP_VIEW_TYPE_AUTO_JUMP = 5
const val VIP_VIEW_TYPE_NEXT = 6
const val VIP_VIEW_TYPE_CLOUD_OPEN = 7
const val VIP_VIEW_TYPE_RECYCLER_OPEN = 8

/**
 * Multiplies by the display density without rounding. For example, 16 dp at density 2.75 gives
 * 44.0 px.
 */
fun dip2px(context: Context, dpValue: Float): Float = dpValue * context.resources.displayMetrics.density

@JvmName("dip2pxOf")
fun Context.dip2px(dpValue: Float): Float = dip2px(this, dpValue)

fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

@JvmName("getScreenWidthOf")
fun Context.getScreenWidth(): Int = getScreenWidth(this)

/** Lays the content under a transparent status bar. */
fun fullScreen(activity: Activity) {
    activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    activity.window.statusBarColor = android.graphics.Color.TRANSPARENT
    // Assigns the whole flag set, so flags set earlier, such as light status bar icons, are
    // cleared. LAYOUT_STABLE keeps the insets steady as bars show and hide.
    activity.window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
}

@JvmName("fullScreenOf")
fun Activity.fullScreen() = fullScreen(this)

/** Colours the status bar with a colour resource. */
fun setStatusBarColor(activity: Activity, colorRes: Int) {
    activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
}

@JvmName("setStatusBarColorOf")
fun Activity.setStatusBarColor(colorRes: Int) = setStatusBarColor(this, colorRes)

/** Colours the status bar and gives it dark icons when darkIcons is set. */
fun setStatusBarMode(activity: Activity, darkIcons: Boolean, colorRes: Int) {
    setStatusBarColor(activity, colorRes)
    // Also overwrites every systemUiVisibility flag, so calling this after fullScreen drops its
    // layout flags, and false clears all flags.
    activity.window.decorView.systemUiVisibility = if (darkIcons) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
}

@JvmName("setStatusBarModeOf")
fun Activity.setStatusBarMode(darkIcons: Boolean, colorRes: Int) = setStatusBarMode(this, darkIcons, colorRes)

/** Opens this app's page in the system settings, where permissions are granted. */
fun gotoSetting(context: Context) {
    // The package URI names this app, so the settings screen opens on its details page.
    context.startActivity(
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
    )
}

/**
 * all is true for an empty list, so a call with no permissions returns true, while one denied
 * permission makes it false.
 */
fun isHavePermissions(context: Context, vararg permissions: String): Boolean =
    permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

fun Activity.isPermissionsGranted(permissions: Array<String>): Boolean = isHavePermissions(this, *permissions)
