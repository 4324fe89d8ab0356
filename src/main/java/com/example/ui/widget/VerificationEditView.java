/*
 * Wraps a single-line EditText in a horizontal LinearLayout and copies android:hint from the
 * layout onto it; callers reach the text through getEditTextView.
 */
package com.example.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 输入框控件：包着一个 EditText，布局里的 android:hint 交给这个 EditText
 */
public class VerificationEditView extends LinearLayout {

    private static final int[] ATTRS = {android.R.attr.hint};

    private final EditText mEditText;

    public VerificationEditView(Context context) {
        this(context, null);
    }

    public VerificationEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // ATTRS holds only hint, so index 0 is that attribute; recycle must come after the read.
        mEditText.setHint(a.getText(0));
        a.recycle();
        // Width 0 with weight 1 lets the EditText fill the row.
        addView(mEditText, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
    }

    /**
     * 里面的输入框
     */
    public EditText getEditTextView() {
        return mEditText;
    }
}
