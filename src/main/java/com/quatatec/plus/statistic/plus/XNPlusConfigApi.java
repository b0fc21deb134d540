package com.quatatec.plus.statistic.plus;

import com.quatatec.statistic.DataManager;

/**
 * Settings shared by every XNPlusApi. The user id is the one DataManager keeps and sends.
 */
public class XNPlusConfigApi {

    private static final XNPlusConfigApi INSTANCE = new XNPlusConfigApi();

    public static XNPlusConfigApi getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        DataManager.getInstance().setUserId(userId);
    }

    public String getUserId() {
        return DataManager.getInstance().getUserId();
    }
}
