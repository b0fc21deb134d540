/*
 * Gives two separate ways to fetch an update APK. downloadApk passes the URL to the system
 * DownloadManager, which saves it as ocr.apk in the app's external Downloads folder, and stores
 * the returned download ID through SpHelper. updateApk downloads with OkGo, forwards progress and
 * errors to a DownloadCallBack, and on success calls installApk with the downloaded file's name.
 * installApk opens the system package installer on a file that getApkFile resolves under the
 * shared external storage "download" folder.
 */
package com.talvovan.superocr.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.bun.miitmdid.content.ContextKeeper;
import com.talvovan.base.utils.EmptyUtil;
import com.talvovan.base.utils.SpHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.text.NumberFormat;

/*
 * 描述：apk下载工具类，更新相关
 * */
public class DownloadUtils {

    /**
     * Called from inside updateApk's OkGo callback: once for success (after install is launched),
     * on error, and for each progress update.
     */
    public interface DownloadCallBack {
        void downLoadSuccessed();

        void downLoadError(Response<File> response);

        void downLoadProgress(Progress progress);
    }

    public static final String KEY_DOWNLOAD_ID = "downloadId";
    private final static String Tag = "DownloadUtils";

    /*
    * 描述：系统下载应用管理器
    * */
    public static long downloadApk(Context context, String url) {
        // A null or empty URL returns 0 without enqueuing anything.
        if (EmptyUtil.INSTANCE.isEmpty(url)) {
            return 0;
        }
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        //设置允许使用的网络类型，PS:默认允许全部类型
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        //设置漫游状态下是否可以下载
        request.setAllowedOverRoaming(true);
        //文件保存路径
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "ocr.apk");
        //下载过程中及下载完成后都显示通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //通知栏标题
        request.setTitle("超能文字识别下载");
        //通知栏描述
        request.setDescription("下载后点击打开");

        request.setVisibleInDownloadsUi(true);

        //设置文件类型
        request.setMimeType("application/vnd.android.package-archive");
        //获取下载任务ID
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the ID of the new download, which is saved under KEY_DOWNLOAD_ID so it
        // can be read back later.
        long refrence = downloadManager.enqueue(request);
        SpHelper.INSTANCE.put(KEY_DOWNLOAD_ID, refrence);
        Log.e(Tag, "downloadApk ====" + refrence);
        return refrence;
    }

    /*
     * 使用OkGo下载apk，并回调下载进度
     * */
    public static void updateApk(String downUrl, DownloadUtils.DownloadCallBack callBack) {
        final NumberFormat percentInstance = NumberFormat.getPercentInstance();
        percentInstance.setMinimumFractionDigits(2);
        OkGo.<File>get(downUrl)     //
                .execute(new FileCallback() {

                    @Override
                    public void onStart(Request<File, ? extends Request> request) {
                    }

                    @Override
                    public void onSuccess(Response<File> response) {
                        // No Context is passed into updateApk, so the application context is used.
                        // Only the file name is passed, and installApk rebuilds the full path
                        // through getApkFile. The install starts before the success callback runs.
                        DownloadUtils.installApk(ContextKeeper.getApplicationContext(), response.body().getName());
                        callBack.downLoadSuccessed();
                    }

                    @Override
                    public void onError(Response<File> response) {
                        callBack.downLoadError(response);
                        // 下载失败！
                    }

                    @Override
                    public void downloadProgress(Progress progress) {
                        callBack.downLoadProgress(progress);
                    }
                });
    }

    public static void installApk(Context context, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Required when startActivity is called from a non-Activity context such as the
        // application context used by updateApk.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        //判断是否是AndroidN以及更高的版本
        String type = "application/vnd.android.package-archive";
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(context, "com.talvovan.superocr.fileprovider", getApkFile(name));
            // Lets the installer read the content URI, which it otherwise could not open.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(getApkFile(name));
        }
        intent.setDataAndType(uri, type);
        context.startActivity(intent);
    }

    public static File getApkFile(String apkName) {
        // Example: apkName "ocr.apk" becomes <external storage root>/download/ocr.apk. This is the
        // shared storage root, not the app-specific folder that downloadApk writes to.
        String apkDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "download" + File.separator;
        return new File(apkDir, apkName);
    }
}
