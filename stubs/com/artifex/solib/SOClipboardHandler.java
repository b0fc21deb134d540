// Stand-in for Artifex SmartOffice's SOClipboardHandler: the type the app's clipboard handler implements.
// Nothing in this build calls it through the interface.
package com.artifex.solib;

public interface SOClipboardHandler {
}
