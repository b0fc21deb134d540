// Stand-in for the Umeng Share SDK's WXCallbackActivity, the Activity WeChat calls back into. No WeChat
// answers on this host, so it has nothing to deliver and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
