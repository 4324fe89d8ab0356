/*
 * Builder collects a message and up to two button labels with their listeners, then create makes a
 * new AlertDialog from them. The constructor is protected, so callers outside the package get
 * dialogs through Builder.
 */
package com.example.ui.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

/**
 * 消息对话框：一段消息，确定 / 取消两个按钮
 */
public class MessageDialog extends AlertDialog {

    protected MessageDialog(Activity activity) {
        super(activity);
    }

    /**
     * Each create call builds a fresh dialog from the stored values, so one Builder can produce
     * several dialogs.
     */
    public static class Builder {

        private final Activity mActivity;
        private String mMessage;
        private String mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private String mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * 只添加设置过的按钮
         */
        public MessageDialog create() {
            MessageDialog dialog = new MessageDialog(mActivity);
            dialog.setMessage(mMessage);
            // Only a null label skips a button. An empty string still adds one, and a null
            // listener gives a button that only does the default dismiss.
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            return dialog;
        }
    }
}
