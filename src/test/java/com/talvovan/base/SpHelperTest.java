/*
 * Robolectric tests for the shared-preference helper and the cache-size utility, calling the real
 * singletons directly.
 */
package com.talvovan.base;

import static org.junit.Assert.assertEquals;

import com.talvovan.base.utils.CacheDataUtil;
import com.talvovan.base.utils.SpHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SpHelperTest {

    @Test
    public void valuesKeepTheirTypeAndMissingKeysGiveTheDefault() {
        SpHelper sp = SpHelper.INSTANCE;
        sp.put("login_state", true);
        sp.put("count", 3);
        sp.put("userId", "u1");
        sp.put("list", java.util.Arrays.asList(1, 2));
        assertEquals(true, sp.get("login_state", false));
        assertEquals(3, sp.get("count", 0));
        assertEquals("u1", sp.get("userId"));
        // A stored list is expected back as its toString text.
        assertEquals("[1, 2]", sp.get("list"));
        assertEquals(7L, sp.get("missing", 7L));
        sp.remove("userId");
        // After removal, the one-argument get is expected to fall back to its own default, an
        // empty string.
        assertEquals("", sp.get("userId"));
    }

    @Test
    public void cacheSizeIsCountedFormattedAndCleared() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), "x.bin"))) {
            // Writes exactly 3 × 1048576 bytes, so the cache reads 3.00MB when MB means 1024×1024
            // and the directory was empty before.
            out.write(new byte[3 * 1024 * 1024]);
        }
        assertEquals("3.00MB", CacheDataUtil.INSTANCE.getCacheSize(context));
        // 5767168 is 5.5 × 1048576, which pins the two-decimal MB format.
        assertEquals("5.50MB", CacheDataUtil.INSTANCE.getFormatSize(5767168L));
        CacheDataUtil.INSTANCE.clearAllCache(context);
        // clearAllCache must leave no bytes behind, which shows as 0.00MB.
        assertEquals("0.00MB", CacheDataUtil.INSTANCE.getCacheSize(context));
    }
}
