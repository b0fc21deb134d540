// Stand-in for ByteDance AppLog's ILogger (the SDK's log sink).
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable t);
}
