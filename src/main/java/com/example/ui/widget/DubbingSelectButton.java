/*
 * Horizontal button that inflates a title and cover layout into itself and switches between a
 * normal and a selected background. Every constructor runs initView, so the children exist before
 * setText; clicks reach the listener only after setOnDubbingSelectListener gets a non-null
 * listener, since that is where the view registers itself as its own click handler.
 */
package com.example.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.ui.R;
import com.example.ui.util.DensityUtil;

public class DubbingSelectButton extends LinearLayout implements View.OnClickListener {

    private TextView titleView;
    private ImageView coverView;
    public OnDubbingSelectListener dubbingSelectListener;

    public DubbingSelectButton(Context context) {
        super(context);
        initView(context);
    }

    public DubbingSelectButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DubbingSelectButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 6 dp converted to pixels, applied to all four sides.
        int padding = DensityUtil.dp2px(context, 6.0F);
        setPadding(padding, padding, padding, padding);
        // Inflating with this as root attaches the layout's views here, so the findViewById calls
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.view_dubbing_select, this);
        titleView = (TextView) findViewById(R.id.title);
        coverView = (ImageView) findViewById(R.id.cover);
        setNormalBackground();
    }

    public void setNormalBackground() {
        setBackgroundResource(R.drawable.btn_study_section_normal);
    }

    public void setSelectedBackground() {
        setBackgroundResource(R.drawable.btn_study_section);
    }

    @Override
    public void onClick(View v) {
        if (dubbingSelectListener != null) {
            dubbingSelectListener.onDubbingSelectClick(v);
        }
    }

    public void setOnDubbingSelectListener(OnDubbingSelectListener listener) {
        this.dubbingSelectListener = listener;
        // Passing null later keeps the handler registered; onClick then sees the null field and
        // does nothing.
        if (this.dubbingSelectListener != null) {
            this.setOnClickListener(this);
        }
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public interface OnDubbingSelectListener {
        public void onDubbingSelectClick(View view);
    }
}
