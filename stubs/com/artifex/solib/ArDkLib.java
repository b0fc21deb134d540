// Stand-in for Artifex SmartOffice's ArDkLib (proprietary, native). This host has no secure file store, so
// getSecureFS gives null and the app keeps its files in the public Downloads folder.
package com.artifex.solib;

public class ArDkLib {
    public static SOSecureFS getSecureFS() {
        return null;
    }
}
