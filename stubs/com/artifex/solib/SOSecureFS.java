// Stand-in for Artifex SmartOffice's SOSecureFS (its secure file store).
package com.artifex.solib;

public interface SOSecureFS {
    String getSecurePath();

    String getSecurePrefix();
}
