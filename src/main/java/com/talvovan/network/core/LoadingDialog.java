/*
 * Shows a full-screen loading dialog held in one static field shared by all callers. Each show
 * call builds a new Dialog and overwrites the field, so cancelDialogForLoading and isShow act only
 * on the most recently created dialog. Either show method must be given a live Activity, since it
 * supplies both the inflater and the window.
 */
package com.talvovan.network.core;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.talvovan.network.R;

public class LoadingDialog {
    /**
     * Only the latest dialog is kept here; an earlier dialog still on screen can no longer be
     * reached or cancelled through this field.
     */
    public static Dialog mLoadingDialog;

    /**
     * 取消dialog
     */
    public static void cancelDialogForLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
        }
    }

    public static boolean isShow() {
        if (mLoadingDialog != null) {
            return mLoadingDialog.isShowing();
        } else {
            return false;
        }
    }


    /**
     * 显示dialog
     */
    public static Dialog showDialogForLoading(Activity context, String loadingTips, boolean isCanTouchCancel) {
        // Inflated with a null parent, so the size comes from the MATCH_PARENT params passed to
        // setContentView below.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
        mLoadingDialog = new Dialog(context, R.style.CustomProgressDialog);
        mLoadingDialog.setCancelable(isCanTouchCancel);//控制能否取消窗口
        mLoadingDialog.setCanceledOnTouchOutside(false);//控制点击界面消失
        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mLoadingDialog.show();

        return mLoadingDialog;
    }

    /**
     * 显示dialog，仅在页面未结束且未显示时显示
     */
    public static Dialog showDialogForLoading(Activity context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);

        //加载布局和自定义style
        mLoadingDialog = new Dialog(context, R.style.CustomProgressDialog);
        //自定义属性
        mLoadingDialog.setCancelable(true);//控制能否取消窗口
        mLoadingDialog.setCanceledOnTouchOutside(false);//控制点击界面消失
        mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // A freshly created dialog is never showing yet, so the real guard is the finishing check:
        // when the activity is finishing, nothing is shown but the unshown dialog is still stored
        // and returned.
        if(!context.isFinishing()&&!mLoadingDialog.isShowing()) {
            Log.e("lg","dialog show-------------------------------");
            mLoadingDialog.show();
        }

        return mLoadingDialog;
    }
}
