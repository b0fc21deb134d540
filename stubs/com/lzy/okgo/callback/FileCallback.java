// Stand-in for OkGo's FileCallback: what a download reports. The file goes to <external storage>/download,
// named after the URL's last path segment.
package com.lzy.okgo.callback;

import android.os.Environment;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.File;

public abstract class FileCallback {
    public File getDestFileDir() {
        return new File(Environment.getExternalStorageDirectory(), "download");
    }

    public void onStart(Request<File, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<File> response);

    public void onError(Response<File> response) {
    }

    public void downloadProgress(Progress progress) {
    }
}
