/*
 * Backs a document library's clipboard callbacks with the Android system clipboard, reading and
 * writing plain text. initClipboardHandler has to run first, because every other method works
 * through the clipboard manager it stores.
 */
package com.talvovan.ocr.utils.pdf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;

import com.artifex.solib.SOClipboardHandler;

public class ClipboardHandler implements SOClipboardHandler
{
    private final static String mDebugTag = "ClipboardHandler";
    private static boolean mEnableDebug = false;
    private ClipboardManager mClipboard;
    private Activity mActivity;


    public void putPlainTextToClipboard(String text)
    {
        if(mEnableDebug)Log.d(mDebugTag, "putPlainTextToClipboard: '" + text + "'");

        // A null text returns without changing the current clip.
        if (text == null) return;
        ClipData clip = ClipData.newPlainText("text", text);
        mClipboard.setPrimaryClip(clip);
    }

    public String getPlainTextFromClipoard()
    {
        String result = "";

        // Only checks that some clip exists; coerceToText below turns a non-text first item into
        // text.
        if (clipboardHasPlaintext()) {
            ClipData clip = mClipboard.getPrimaryClip();
            // Only the first item of a clip with several items is read.
            ClipData.Item item = clip.getItemAt(0);

            result = item.coerceToText(mActivity).toString();

            if(mEnableDebug)Log.d(mDebugTag, "getPlainTextFromClipoard: '" + result + "'");
        }

        return result;
    }

    public boolean clipboardHasPlaintext()
    {
        return mClipboard.hasPrimaryClip();
    }


    public void initClipboardHandler(Activity activity)
    {
        mActivity = activity;
        mClipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
    }

}
