/*
 * Lazily creates one shared instance of this statistics API subclass, whose single override
 * reports TAG_BIG_DATA as its tag.
 */
package com.talvovan.superocr.api;

import com.quatatec.plus.statistic.plus.XNPlusApi;
import com.quatatec.plus.statistic.plus.XNPlusTag;

public class ProjectXNPlusAPI extends XNPlusApi {
    /**
     * Volatile so that a thread seeing a non-null value also sees a fully built object under
     * double-checked locking.
     */
    private static volatile ProjectXNPlusAPI sInstance = null;

    public static ProjectXNPlusAPI getInstance() {
        if (sInstance == null) {
            synchronized (ProjectXNPlusAPI.class) {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited.
                if (sInstance == null) {
                    sInstance = new ProjectXNPlusAPI();
                }
            }
        }
        return sInstance;
    }

    @Override
    public XNPlusTag getTag() {
        return XNPlusTag.TAG_BIG_DATA;
    }
}
