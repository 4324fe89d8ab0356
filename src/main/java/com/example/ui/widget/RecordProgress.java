/*
 * Round record button whose ring fills over a set duration. startRecord fixes an end time from
 * continuedTime and starts a Timer whose task posts progress every 20 ms to a Handler, which
 * updates the ring, clears the recording flag and fires onCancel or onFinish on the view's thread.
 * The child views are found in onFinishInflate, so setEnabled, setMaxProgress and setProgress skip
 * their view work until then. A duration of 0 makes the end time equal the start time, so the
 * first tick finishes.
 */
package com.example.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.ui.R;
import com.example.ui.util.DensityUtil;

import java.util.Timer;
import java.util.TimerTask;

public class RecordProgress extends RelativeLayout implements View.OnClickListener {

    public interface OnRecordClickListener {
        void onRecordClick(View v);
    }

    public interface RecordProgressCallback {
        void onStart();

        void onCancel();

        void onFinish();
    }

    /**
     * When false, the default, taps during recording are ignored; when true they cancel it.
     */
    private boolean executionClick = false;
    /**
     * Set by startRecord and cleared only by the handler on finish or cancel.
     */
    private boolean recording = false;
    private boolean enabled = true;
    private CircleProgress circleProgress;
    private OnRecordClickListener clickListener;
    private RecordProgressCallback progressCallback;
    private ImageView coreIcon;
    private long continuedTime;
    private long endTimeMillis;
    private Timer timer;
    private ProgressTask task;

    private int iconRes;
    private int backgroundRes;
    private int unBackgroundRes;
    private int progressColor;
    private float contentWidth;
    private float contentHeight;

    /**
     * Runs on the Timer's own thread, so it only reads the end time and posts messages; all view
     * changes wait for the handler.
     */
    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            // Past the end time it cancels the timer and posts the finish state instead of a
            // progress value.
            if (currentTime >= endTimeMillis) {
                onRecordFinished();
                Log.w("RecordProgress", "执行中完成");
                return;
            }
            long diff = endTimeMillis - currentTime;

            // Elapsed fraction scaled to 10000, the ring's max: with continuedTime 5000 and 1250
            // ms left, 1 - 1250/5000 = 0.75 gives 7500.
            double value = 1.0 - ((double) diff) / continuedTime;
            int progress = (int) (value * 10000);
            postStateMessage(progress, 2);
        }
    }


    /**
     * Message 1 carries the state in arg1 (2 progress, 3 finish, 4 cancel) and the progress in
     * arg2. Finish and cancel clear recording before their callback, so recording reads false
     * inside it, and both leave the ring at 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int progress;
            switch (msg.what) {
                case 1:
                    switch (msg.arg1) {
                        case 2:
                            progress = msg.arg2;
                            break;
                        case 4:
                            progress = 0;
                            recording = false;
                            notifyCancel();
                            break;
                        case 3:
                            progress = 0;
                            recording = false;
                            notifyFinish();
                            break;
                        default:
                            progress = 0;
                    }

                    circleProgress.setProgress(progress);
                    break;
                default:
            }
        }
    };

    private void postStateMessage(int progress, int state) {
        Message msg = handler.obtainMessage();
        msg.what = 1;
        msg.arg2 = progress;
        msg.arg1 = state;
        handler.sendMessage(msg);
    }

    public RecordProgress(Context context) {
        super(context);
        initAttributes(context, null);
        // Created in code, so no inflater calls onFinishInflate to find the child views.
        onFinishInflate();
    }

    public RecordProgress(Context context, AttributeSet attrs) {
        // Inflated from XML: the inflater calls onFinishInflate after this constructor, and that
        // method needs the sizes and colors read here.
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RecordProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public void setContinuedTime(long continuedTime) {
        this.continuedTime = continuedTime;
    }

    private void startTimer() {
        // Cancelling first means a repeated startRecord leaves only one task ticking.
        stopTimer();
        Log.w("RecordProgress", "开启定时器");
        timer = new Timer();
        task = new ProgressTask();
        timer.schedule(task, 0, 20);
    }

    private void onRecordFinished() {
        stopTimer();
        postStateMessage(10000, 3);
    }

    private void notifyStart() {
        if (null != progressCallback) {
            progressCallback.onStart();
        }
    }

    private void notifyCancel() {
        if (null != progressCallback) {
            progressCallback.onCancel();
        }
    }

    private void notifyFinish() {
        circleProgress.setProgress(0.0F);
        if (null != progressCallback) {
            progressCallback.onFinish();
        }
    }

    public void startRecord() {
        recording = true;
        // Read once here; changing continuedTime mid-recording alters only the progress divisor,
        // not the end time.
        endTimeMillis = System.currentTimeMillis() + continuedTime;
        startTimer();
        notifyStart();
    }

    public void initAttributes(Context context, AttributeSet attrs) {
        setGravity(Gravity.CENTER);
        // With null attrs, as from the one-argument constructor, the fallback values below apply
        // unless the theme supplies them.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RecordProgress);
        iconRes = typedArray.getResourceId(R.styleable.RecordProgress_record_icon, 0);
        backgroundRes = typedArray.getResourceId(R.styleable.RecordProgress_record_background_color, 0);
        unBackgroundRes = typedArray.getResourceId(R.styleable.RecordProgress_record_un_background_color, 0);
        progressColor = typedArray.getColor(R.styleable.RecordProgress_record_progress_background_color, ContextCompat.getColor(context, android.R.color.white));
        contentWidth = typedArray.getDimension(R.styleable.RecordProgress_record_conent_width, DensityUtil.dp2px(context, 100.0F));
        contentHeight = typedArray.getDimension(R.styleable.RecordProgress_record_conent_height, DensityUtil.dp2px(context, 100.0F));
        typedArray.recycle();
        // Attaches the layout's views under this view; they are looked up later, in
        // onFinishInflate.
        LayoutInflater.from(context).inflate(R.layout.view_record_progress, this);

    }

    public void stopTimer() {
        Log.w("RecordProgress", "关闭定时器");
        if (null != timer) {
            timer.cancel();
        }
        if (null != task) {
            task.cancel();
        }
    }

    public void cancelRecord() {
        stopTimer();
        // A finish message the timer posted and the handler has not run yet is dropped, so the
        // callback gets only onCancel. State 4 goes through the handler, so onCancel runs after
        // this method returns.
        handler.removeMessages(1);
        postStateMessage(0, 4);
    }

    public void setRecordProgressListener(OnRecordClickListener l) {
        clickListener = l;
    }

    public void setRecordProgressCallback(RecordProgressCallback callback) {
        progressCallback = callback;
    }

    @Override
    public void onClick(View v) {
        if (enabled) {
            // While recording, a tap cancels only if execution clicks are allowed; while idle it
            // goes to the click listener.
            if (recording) {
                if (executionClick) {
                    cancelRecord();
                }
            } else {
                if (clickListener != null) {
                    clickListener.onRecordClick(v);
                }
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coreIcon = (ImageView) findViewById(R.id.core_icon);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) coreIcon.getLayoutParams();
        params.width = (int) contentWidth;
        params.height = (int) contentHeight;
        coreIcon.setLayoutParams(params);

        circleProgress = (CircleProgress) findViewById(R.id.circle_progress);
        // The ring is handed the same params object as the icon, already sized above, so both get
        // the content size.
        params = (ViewGroup.MarginLayoutParams) coreIcon.getLayoutParams();
        params.width = (int) contentWidth;
        params.height = (int) contentHeight;
        circleProgress.setLayoutParams(params);

        circleProgress.setMax(10000);
        circleProgress.setFinishedStrokeColor(progressColor);
        // Stroke and padding scale with the content width: at 300 px the stroke is about 13.6 px
        // and the padding 300 / 8 = 37 px after truncation.
        circleProgress.setFinishedStrokeWidth(contentWidth / 22);
        circleProgress.setUnfinishedStrokeWidth(contentWidth / 22);

        coreIcon.setImageResource(iconRes);
        coreIcon.setBackgroundResource(backgroundRes);

        int padding = (int) (contentWidth / 8);
        coreIcon.setPadding(padding, padding, padding, padding);
        setOnClickListener(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Does not call super, so the view's own enabled state is left as is; only onClick reads
        // this flag, and the icon switches between the two background resources.
        this.enabled = enabled;
        if (null != coreIcon) {
            coreIcon.setBackgroundResource(this.enabled ? backgroundRes : unBackgroundRes);
        }
    }

    /**
     * 设置是否可以在执行中点击
     */
    public void setExecutionClick(boolean executionClick) {
        this.executionClick = executionClick;
    }

    public void setMaxProgress(int maxProgress) {
        // Ignored until onFinishInflate has found the ring; ProgressTask still scales to 10000
        // whatever max is set here.
        if (null != circleProgress) {
            circleProgress.setMax(maxProgress);
        }
    }

    public void setProgress(int progress) {
        if (null != circleProgress) {
            circleProgress.setProgress(progress);
        }
    }
}
