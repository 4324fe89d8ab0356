/*
 * Supplies a Builder that maps cancel to the negative button and confirm to the positive button of
 * MessageDialog, with default labels for empty text.
 */
package com.example.ui.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 确认对话框：一段提示，取消 / 确定两个按钮（即 MessageDialog 的两个按钮）
 */
public class ConfirmDialog {

    /**
     * setMessage returns the base Builder type, so in a chain call setCancelButton and
     * setConfirmButton before setMessage.
     */
    public static class Builder extends MessageDialog.Builder {

        public Builder(Activity activity) {
            super(activity);
        }

        /**
         * 文字为空时用“取消”
         */
        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            setNegativeButton(TextUtils.isEmpty(text) ? "取消" : text, listener);
            return this;
        }

        /**
         * 文字为空时用“确定”
         */
        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            setPositiveButton(TextUtils.isEmpty(text) ? "确定" : text, listener);
            return this;
        }
    }
}
