// Stand-in for OkGo's Request: a GET whose body OkHttp downloads to the FileCallback's folder. The
// callback hears onStart, downloadProgress, then onSuccess or onError, all on the main thread.
package com.lzy.okgo.request.base;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;

public class Request<T, R extends Request> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final String url;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public void execute(FileCallback callback) {
        MAIN.post(() -> callback.onStart((Request<File, ? extends Request>) (Request<?, ?>) this));
        okhttp3.Request request;
        try {
            request = new okhttp3.Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            MAIN.post(() -> callback.onError(new Response<>(null, e.getMessage())));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onError(new Response<>(null, e.getMessage())));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try (okhttp3.Response r = response) {
                    if (!r.isSuccessful()) throw new IOException("HTTP " + r.code() + " " + r.message());
                    File file = save(r, callback);
                    MAIN.post(() -> callback.onSuccess(new Response<>(file, r.message())));
                } catch (IOException e) {
                    MAIN.post(() -> callback.onError(new Response<>(null, e.getMessage())));
                }
            }
        });
    }

    private File save(okhttp3.Response response, FileCallback callback) throws IOException {
        File dir = callback.getDestFileDir();
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("can't create " + dir);
        // The name comes from the URL's last path segment alone, falling back to download; OkGo
        // also reads a Content-Disposition header for it.
        String name = Uri.parse(url).getLastPathSegment();
        if (name == null || name.isEmpty()) name = "download";
        File file = new File(dir, name);
        long total = response.body().contentLength();
        long done = 0;
        long lastReport = 0;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastReport >= 100 || done == total) {
                    lastReport = now;
                    report(callback, done, total);
                }
            }
        }
        return file;
    }

    private void report(FileCallback callback, long current, long total) {
        Progress p = new Progress();
        p.fraction = total > 0 ? (float) current / total : 0f;
        MAIN.post(() -> callback.downloadProgress(p));
    }
}
