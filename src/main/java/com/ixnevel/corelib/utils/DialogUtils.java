/*
 * Shows dialogs from any Activity: one shared loading dialog kept in a static field, plus
 * AlertDialog prompts. showLoadingDialog always closes the previous dialog first, so at most one
 * loading dialog is tracked. The static field keeps the dialog, and through it its Activity,
 * referenced until closeLoadingDialog runs.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.example.ui.widget.dialog.LoadingDialog;

/**
 * 对话框工具：全局唯一的加载框和常用提示框
 */
public class DialogUtils {

    /**
     * 当前显示的加载框
     */
    private static LoadingDialog sLoadingDialog;

    private DialogUtils() {
    }

    /**
     * 显示加载框，已有的加载框先关闭
     */
    public static void showLoadingDialog(Activity activity, String message) {
        // The close runs before the finishing check, so a call with a finishing or null Activity
        // still dismisses the old dialog and leaves none showing.
        closeLoadingDialog();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sLoadingDialog = new LoadingDialog(activity);
        sLoadingDialog.setMessage(message);
        sLoadingDialog.show();
    }

    /**
     * 关闭加载框
     */
    public static void closeLoadingDialog() {
        if (sLoadingDialog != null) {
            if (sLoadingDialog.isShowing()) {
                sLoadingDialog.dismiss();
            }
            // Cleared even when the dialog is not showing, so a dialog dismissed elsewhere is
            // dropped as well.
            sLoadingDialog = null;
        }
    }

    /**
     * 标准提示框：取消按钮文字为空时只显示确定按钮
     */
    public static void createStandardDialog(Activity activity, String title, String content,
                                            String negativeText, String positiveText,
                                            DialogInterface.OnClickListener positive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton(positiveText, positive);
        // A null or empty negativeText leaves out the cancel button; when present, that button
        // only dismisses.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, (dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }

    /**
     * 两个按钮的提示框
     */
    public static void showTwoButtonsDialog(Activity activity, String message,
                                            String negativeText, String positiveText,
                                            DialogInterface.OnClickListener negative,
                                            DialogInterface.OnClickListener positive) {
        // negative or positive may be null; AlertDialog then just dismisses on that button.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(negativeText, negative)
                .setPositiveButton(positiveText, positive)
                .show();
    }
}
