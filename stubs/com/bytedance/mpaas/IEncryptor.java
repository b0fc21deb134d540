// Stand-in for ByteDance's IEncryptor (the hook AppLog encrypts reports with).
package com.bytedance.mpaas;

public interface IEncryptor {
    byte[] encrypt(byte[] data, int len);
}
