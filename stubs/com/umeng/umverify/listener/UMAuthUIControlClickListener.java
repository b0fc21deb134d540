// Stand-in for the Umeng UMVerify SDK's UMAuthUIControlClickListener (taps on the login page).
package com.umeng.umverify.listener;

import android.content.Context;

public interface UMAuthUIControlClickListener {
    void onClick(String code, Context context, String jsonString);
}
