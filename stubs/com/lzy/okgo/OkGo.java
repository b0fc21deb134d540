// Stand-in for OkGo (com.lzy.okgo, not served here): HTTP requests carried out with OkHttp.
package com.lzy.okgo;

import com.lzy.okgo.request.base.Request;

public class OkGo {
    public static <T> Request<T, ?> get(String url) {
        return new Request<>(url);
    }
}
