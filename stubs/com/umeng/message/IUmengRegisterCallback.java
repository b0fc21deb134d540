// Stand-in for the Umeng Push SDK's IUmengRegisterCallback (result of registering for a device token).
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
