/*
 * Checks whether the app may post notifications and opens the system notification settings page
 * for this app, either plainly or so that the activity gets requestCode back in onActivityResult.
 */
package com.talvovan.base.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat

object NotificationUtils {

    fun canShowNotification(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    fun toOpenNotificationListenAccessManually(activity: Activity) {
        activity.startActivity(settingsIntent(activity))
    }

    fun toOpenNotificationListenAccessManuallyByResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(settingsIntent(activity), requestCode)
    }

    /**
     * The package extra picks this app's settings page.
     */
    private fun settingsIntent(context: Context) = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
}
