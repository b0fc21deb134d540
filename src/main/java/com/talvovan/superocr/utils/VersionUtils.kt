package com.talvovan.superocr.utils

import android.content.Context
import android.os.Build

/** The app's version name, as the servers' `code` parameters take it. */
fun getVersion(context: Context): String = context.packageManager.getPackageInfo(context.packageName, 0).versionName

@JvmName("getVersionOf")
fun Context.getVersion(): String = getVersion(this)

/** The version shown to users (About us, feedback), the name MyFragment.getVersionCode shows too. */
fun getVersionCode(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName

fun getBuildVersion(): String = Build.VERSION.RELEASE

fun getPhoneModel(): String = Build.MODEL
