/*
 * Shows a modal spinner with an optional message beside it, all built in code in the constructor.
 * The message view stays hidden until setMessage receives non-empty text.
 */
package com.example.ui.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈 + 提示文字
 */
public class LoadingDialog extends Dialog {

    private final TextView mMessageView;

    public LoadingDialog(Activity activity) {
        super(activity);
        // Window features must be requested before setContentView; Android throws if they are
        // requested afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not dismiss the dialog; the back key can still cancel it, because
        // a Dialog stays cancelable by default.
        setCanceledOnTouchOutside(false);

        // 20dp is converted to pixels and then truncated by the int cast.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                activity.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(activity);
        layout.addView(progressBar);

        mMessageView = new TextView(activity);
        // Half the padding separates the text from the spinner.
        mMessageView.setPadding(padding / 2, 0, 0, 0);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mMessageView.setVisibility(View.GONE);
        layout.addView(mMessageView);

        setContentView(layout);
    }

    /**
     * 设置提示文字，为空时只显示转圈
     */
    public void setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
