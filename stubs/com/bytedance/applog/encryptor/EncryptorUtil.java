// Stand-in for ByteDance AppLog's EncryptorUtil. Nothing is sent, so nothing is encrypted: it returns the
// first len bytes unchanged.
package com.bytedance.applog.encryptor;

import java.util.Arrays;

public class EncryptorUtil {
    public static byte[] encrypt(byte[] data, int len) {
        return data == null ? null : Arrays.copyOf(data, len);
    }
}
