/*
 * Checks compareVersion, which returns true only when the first "v"-prefixed version is strictly
 * newer, comparing the numbers after the "v" segment by segment.
 */
package com.talvovan.ocr.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BaseExKtTest {

    @Test
    public void versionsCompareNumberByNumber() {
        // Segments compare as numbers, so 10 beats 9 even though "10" sorts before "9" as text.
        assertTrue(BaseExKtKt.compareVersion("v1.10.0", "v1.9.0"));
        assertFalse(BaseExKtKt.compareVersion("v1.9.0", "v1.10.0"));
        assertTrue(BaseExKtKt.compareVersion("v1.2", "v1.1.6"));
        // An extra zero segment does not make a version newer.
        assertFalse(BaseExKtKt.compareVersion("v1.1", "v1.1.0"));
        assertFalse(BaseExKtKt.compareVersion("v", "v1.0"));
        // The trailing segment exceeds the int range but must still compare without failing.
        assertTrue(BaseExKtKt.compareVersion("v20261218.1", "v20261218.0.99999999999"));
    }
}
