/*
 * Shares files through the system chooser. Each path is turned into a content Uri by FileProvider
 * under one authority and packed into a send intent. start then grants read access to the receiver
 * and launches the chooser.
 */
package com.talvovan.base.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands files to other apps through the system share sheet, with content Uris from the app's FileProvider.
 */
public class ShareFileUtils {

    public interface ShareCallback {
        void callback();
    }

    /**
     * getUriForFile throws when the authority or the file's directory is not covered by the app's
     * provider configuration.
     */
    private static final String AUTHORITY = "com.talvovan.superocr.fileprovider";

    public static void shareImage(Context context, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            uris.add(uri(context, path));
        }
        // One path sends a single stream; any other count, including zero, sends a list.
        Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE).setType("image/*");
        if (uris.size() == 1) {
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        start(context, intent);
    }

    public static void shareImage(Context context, String path, ShareCallback callback) {
        shareImage(context, Collections.singletonList(path));
        // Runs right after the chooser is started, not after the user has shared.
        callback.callback();
    }

    public static void shareCertificate(Context context, String path) {
        shareImage(context, Collections.singletonList(path));
    }

    public static void shareFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, uri(context, path));
        start(context, intent);
    }

    public static boolean isAppInstall(Context context, String packageName) {
        try {
            // Found means installed for this caller; an unknown name throws NameNotFoundException,
            // which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static Uri uri(Context context, String path) {
        return FileProvider.getUriForFile(context, AUTHORITY, new File(path));
    }

    private static void start(Context context, Intent intent) {
        // Lets the chosen app read the content Uris.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        // Starting from a non-Activity context requires a new task.
        if (!(context instanceof android.app.Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
