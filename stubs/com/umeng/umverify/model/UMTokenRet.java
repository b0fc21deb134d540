// Stand-in for the Umeng UMVerify SDK's UMTokenRet: the JSON result handed to the token listeners.
package com.umeng.umverify.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UMTokenRet {
    private String code = "";
    private String msg = "";
    private String token = "";
    private String carrierFailedResultData = "";

    public static UMTokenRet fromJson(String json) {
        UMTokenRet ret = new UMTokenRet();
        try {
            JSONObject o = new JSONObject(json);
            ret.code = o.optString("code");
            ret.msg = o.optString("msg");
            ret.token = o.optString("token");
            ret.carrierFailedResultData = o.optString("carrierFailedResultData");
        } catch (JSONException | NullPointerException e) {
            ret.msg = String.valueOf(json);
        }
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getToken() {
        return token;
    }

    public String getCarrierFailedResultData() {
        return carrierFailedResultData;
    }
}
