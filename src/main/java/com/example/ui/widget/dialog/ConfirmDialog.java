package com.example.ui.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

/**
 * 确认对话框：一段提示，取消 / 确定两个按钮
 */
public class ConfirmDialog extends AlertDialog {

    protected ConfirmDialog(Activity activity) {
        super(activity);
    }

    public static class Builder {

        private final Activity mActivity;
        private String mMessage;
        private String mCancelText;
        private DialogInterface.OnClickListener mCancelListener;
        private String mConfirmText;
        private DialogInterface.OnClickListener mConfirmListener;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        public Builder setCancelButton(String text, DialogInterface.OnClickListener listener) {
            mCancelText = text;
            mCancelListener = listener;
            return this;
        }

        public Builder setConfirmButton(String text, DialogInterface.OnClickListener listener) {
            mConfirmText = text;
            mConfirmListener = listener;
            return this;
        }

        /**
         * 按钮文字为空时用默认的“取消”“确定”
         */
        public ConfirmDialog create() {
            ConfirmDialog dialog = new ConfirmDialog(mActivity);
            dialog.setMessage(mMessage);
            dialog.setButton(BUTTON_NEGATIVE, TextUtils.isEmpty(mCancelText) ? "取消" : mCancelText,
                    mCancelListener != null ? mCancelListener : (d, which) -> d.dismiss());
            dialog.setButton(BUTTON_POSITIVE, TextUtils.isEmpty(mConfirmText) ? "确定" : mConfirmText,
                    mConfirmListener);
            return dialog;
        }
    }
}
