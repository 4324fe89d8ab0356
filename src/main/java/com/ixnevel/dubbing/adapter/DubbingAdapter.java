/*
 * Binds dubbing sentence rows. Each row shows its index out of the total, an optional rounded-down
 * score badge, the English line (plain or coloured per word by score), the Chinese line and three
 * RecordProgress buttons. selectedPosition decides which single row shows its bottom play panel;
 * selectItem moves it, asks the old row to rebind and then reports the new row to the item-click
 * listener. Taps on the three buttons go to recordClickListener with type 1, 2 or 3, and their
 * start, cancel and finish events go through RecordProgressCallback to recordListener.
 */
package com.ixnevel.dubbing.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ui.adapter.PlaceholderAdapter;
import com.example.ui.widget.RecordProgress;
import com.example.ui.widget.span.SpanOptions;
import com.example.ui.widget.span.SpanUtils;
import com.ixnevel.corelib.entity.SentenceDetail;
import com.ixnevel.corelib.entity.dub.VideoLetterEntity;
import com.ixnevel.resource.R;
import com.galnerex.common.adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 配音适配器
 */
public class DubbingAdapter extends PlaceholderAdapter<VideoLetterEntity> {
    //当前选中的位置
    public int selectedPosition = -1;
    //第一个播放控件
    public RecordProgress firstProgress;
    /**
     * While this is false, the next convert call stores that row's btn_play in firstProgress and
     * sets this back to true.
     */
    public boolean progressInitialized = false;
    /**
     * Gates only row selection in selectItem; the three play buttons still forward taps when this
     * is false.
     */
    public boolean clickEnabled = true;
    // Call Back接口
    private DubbingItemClickListener itemClickListener;
    // 录播放点击回调
    RecordClickListener recordClickListener;
    // 录播放回调
    private RecordStateListener recordListener;
    private int dubbingType;
    private Activity callback;
    /**
     * All rows inflate item_dubbing_list, the same layout the evaluation and subtitle adapters
     * use.
     */
    public DubbingAdapter(Context context, List<VideoLetterEntity> datas) {
        super(context, R.layout.item_dubbing_list, datas);
    }
    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }
    /**
     * 第一次加载：之后第一行绑定时重新记下它的原声按钮
     */
    public void setFirstLoad(boolean firstLoad) {
        // Passing true clears progressInitialized, so whichever row binds next replaces
        // firstProgress.
        progressInitialized = !firstLoad;
    }
    /**
     * 配音类型（0 为配音）
     */
    public void setDubbingType(int dubbingType) {
        this.dubbingType = dubbingType;
    }
    /**
     * 所在的页面
     */
    public void setCallback(Activity callback) {
        this.callback = callback;
    }
    /**
     * Nothing happens when clicks are disabled or the row is already selected. The old row is only
     * notified, so its rebind runs later, sees the new selectedPosition and hides its panel, while
     * the new row's panel is made visible directly. The listener is called last, after
     * selectedPosition already holds currentPosition.
     */
    public void selectItem(int currentPosition, ViewGroup bottomPlay, RecordProgress recordProgress
            , View btnMyPlay, VideoLetterEntity entity) {
        // 是否可以点击，如果不能点击，或者本页面当前已经选中了这个item，则不能选中
        if (clickEnabled && selectedPosition != currentPosition) {
            // 隐藏上一次点击的一面，显示当前点击的页面
            bottomPlay.setVisibility(View.VISIBLE);
            // 隐藏上一个点击了播放按钮的控件
            notifyItemChanged(selectedPosition, 0);
            selectedPosition = currentPosition;
            if (itemClickListener != null) {
                itemClickListener.onDubbingItemClick(recordProgress, btnMyPlay, entity, currentPosition);
            }
        }
    }
    // 条目选中回调
    public interface DubbingItemClickListener {
        void onDubbingItemClick(RecordProgress recordProgress, View btnMyPlay, VideoLetterEntity entity, int currentPosition);
    }
    public void setOnPlayClickListener(DubbingItemClickListener listener) {
        // Receives every selection made through selectItem; leaving it null skips the callback
        // without affecting selection.
        itemClickListener = listener;
    }
    public void setRecordClickListener(RecordClickListener recordClickListener) {
        this.recordClickListener = recordClickListener;
    }
    // 记忆item已经初始化过的控件
    public RecordProgress getFirstProgress() {
        // Null until some row has been bound while progressInitialized was false; because that
        // flag starts false, the first bind always sets it.
        return firstProgress;
    }
    @Override
    protected void convert(ViewHolder holder, final VideoLetterEntity dataBean) {
        // Adapter position 2 in a 10-item list shows "3/10".
        holder.setText(R.id.index, (holder.getAdapterPosition() + 1) + "/" + getDatas().size());
        // 底部是否显示
        ViewGroup bottomPlay = holder.getView(R.id.bottom_play);
        // Both branches are needed because a recycled view keeps the visibility of the row it last
        // showed.
        if (selectedPosition != -1 && selectedPosition == holder.getAdapterPosition()) {
            bottomPlay.setVisibility(View.VISIBLE);
        } else {
            bottomPlay.setVisibility(View.GONE);
        }
        TextView overall = holder.getView(R.id.overall);
        // Rows not yet evaluated hide the badge entirely.
        if (!dataBean.isEvaluation) {
            overall.setVisibility(View.GONE);
        } else {
            overall.setVisibility(View.VISIBLE);
            // A null or empty score is replaced by "0" in the entity itself, so the row shows 0 on
            // red.
            if (TextUtils.isEmpty(dataBean.overall)) {
                //空数据
                dataBean.overall = "0";
            }
            // Any other non-numeric overall makes parseDouble throw NumberFormatException, which
            // convert does not catch.
            double score = Double.parseDouble(dataBean.overall);
            // Scores of 85 and above get green, 60 up to below 85 get blue, and lower scores get
            // red; 72.4 gets blue and shows "72".
            if (score >= 85) { // 绿色
                overall.setBackgroundResource(R.drawable.circle_green_bg);
            } else if (score >= 60) { // 蓝色
                overall.setBackgroundResource(R.drawable.circle_blue_bg);
            } else { // 红色
                overall.setBackgroundResource(R.drawable.circle_red_bg);
            }
            // 去掉之后的小数点
            // The cast truncates toward zero: 89.9 shows "89".
            overall.setText(String.valueOf((int) score));
        }
        // 播放控件初始化
        RecordProgress btnPlay = holder.getView(R.id.btn_play);
        RecordProgress btnRecordPlay = holder.getView(R.id.btn_record_play);
        RecordProgress btnMyPlay = holder.getView(R.id.btn_my_play);
        long continuedTime;
        // All three buttons get the same span length, e.g. beginTime 1200 and endTime 3500 give
        // 2300, in the entity's time unit.
        continuedTime = dataBean.endTime - dataBean.beginTime;
        btnPlay.setContinuedTime(continuedTime);
        btnRecordPlay.setContinuedTime(continuedTime);
        btnMyPlay.setContinuedTime(continuedTime);
        // Enabled states come from the entity's flags, so a button is switched on or off by
        // changing its flag and rebinding the row.
        btnPlay.setEnabled(dataBean.isPlayClick);
        btnRecordPlay.setEnabled(dataBean.isRecordPlayClick);
        btnMyPlay.setEnabled(dataBean.isMyPlay);
        // 单词部分
        TextView engText = holder.getView(R.id.eng_text);
        // Rows without per-word details show the plain English text.
        if (dataBean.sentenceDetails == null || dataBean.sentenceDetails.size() == 0) {
            engText.setText(dataBean.engText);
        } else {
            highlightSentences(engText, dataBean.sentenceDetails);
        }
        // 中文
        holder.setText(R.id.ch_text, dataBean.chText);
        // The position is fixed at bind time here, while the click lambdas below read
        // getAdapterPosition() when tapped.
        btnPlay.setRecordProgressCallback(new RecordProgressCallback(1, btnPlay, dataBean, holder.getAdapterPosition()));
        btnRecordPlay.setRecordProgressCallback(new RecordProgressCallback(2, btnRecordPlay, dataBean, holder.getAdapterPosition()));
        btnMyPlay.setRecordProgressCallback(new RecordProgressCallback(3, btnMyPlay, dataBean, holder.getAdapterPosition()));
        // Types 1, 2 and 3 stand for btn_play, btn_record_play and btn_my_play, the same numbers
        // the state callbacks carry as index.
        btnPlay.setRecordProgressListener(view -> {
            if (recordClickListener != null) {
                recordClickListener.onRecordProgressClick(1, btnPlay, dataBean, holder.getAdapterPosition());
            }
        });
        btnRecordPlay.setRecordProgressListener(view -> {
            if (recordClickListener != null) {
                recordClickListener.onRecordProgressClick(2, btnRecordPlay, dataBean, holder.getAdapterPosition());
            }
        });
        btnMyPlay.setRecordProgressListener(view -> {
            if (recordClickListener != null) {
                recordClickListener.onRecordProgressClick(3, btnMyPlay, dataBean, holder.getAdapterPosition());
            }
        });
        ViewGroup contentArea = holder.getView(R.id.base_layout);
        // Tapping the row body and tapping the English text both select the row; the listener gets
        // this row's own-recording button.
        contentArea.setOnClickListener(view -> selectItem(holder.getAdapterPosition(), bottomPlay, btnPlay, btnMyPlay, dataBean));
        engText.setOnClickListener(view -> selectItem(holder.getAdapterPosition(), bottomPlay, btnPlay, btnMyPlay, dataBean));
        // 播放按钮，用来判断是否记忆按钮状态
        if (!progressInitialized) {
            firstProgress = btnPlay;
            progressInitialized = true;
        }
    }
    /**
     * Builds the sentence word by word, each word followed by a space, and colours each word's
     * range by its score. For example, "I" scoring 90 and "am" scoring 50 give range 0 to 2 green
     * and 2 to 5 red. The bands here are 85 and above green, 65 up to below 85 blue, and lower
     * red; newStr only tracks lengths, and its text matches sp.
     */
    private void highlightSentences(TextView sentenceTextView, ArrayList<SentenceDetail> entities) {
        // Returns with the TextView unchanged, so it keeps whatever text it already had.
        if (entities == null || entities.size() == 0) {
            return;
        }
        StringBuilder newStr = new StringBuilder();
        SpannableStringBuilder sp = new SpannableStringBuilder();
        int start;
        double score;
        // 开始位置为零
        int end = 0;
        for (int i = 0; i < entities.size(); i++) {
            // 开始的位置
            start = end;
            newStr.append(entities.get(i).getCharX() + " ");
            score = entities.get(i).getScore();
            // 结束的位置
            end = newStr.length();
            sp.append(entities.get(i).getCharX() + " ");
            SpanOptions spanOptions = new SpanOptions();
            // 设置背景颜色
            spanOptions.setStart(start);
            spanOptions.setEnd(end);
            spanOptions.setBuilder(sp);
            if (score >= 85) {
                spanOptions.setBackgroundColor(ContextCompat.getColor(context, R.color.color_green_bg));//绿色
            } else if (score >= 65) {
                spanOptions.setBackgroundColor(ContextCompat.getColor(context, R.color.color_blue_bg));//蓝色
            } else {
                spanOptions.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_bg));//红色
            }
            // The span options carry the shared builder, and applyTextColor is then called with
            // the TextView and the builder as it stands after each word.
            SpanUtils.applyBackgroundSpan(spanOptions);
            // 设置字体颜色
            SpanUtils.applyTextColor(sentenceTextView, sp, Color.parseColor("#ff0000"));
        }
    }
    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; the caller must refresh the affected rows before any panel
        // changes.
        this.selectedPosition = selectedPosition;
    }
    public interface RecordStateListener {
        /**
         * state is 1 on start or cancel and 3 on finish, and index is the button type 1 to 3.
         */
        void onRecordStateChanged(int index, int state, View progressView, VideoLetterEntity entity, int position);
    }
    /**
     * One instance is created per button per bind, carrying that button's type, view, entity and
     * bind-time position.
     */
    private class RecordProgressCallback implements RecordProgress.RecordProgressCallback {
        private int progressIndex;
        private View progressView;
        private VideoLetterEntity progressEntity;
        private int progressPosition;
        public RecordProgressCallback(int index, View view, VideoLetterEntity entity, int position) {
            progressIndex = index;
            progressView = view;
            this.progressEntity = entity;
            this.progressPosition = position;
        }
        @Override
        public void onStart() {
            stateChanged(1);
        }

        @Override
        public void onCancel() {
            stateChanged(1);
        }
        @Override
        public void onFinish() {
            stateChanged(3);
        }
        private void stateChanged(int state) {
            // Events are dropped while recordListener is null.
            if (recordListener != null) {
                recordListener.onRecordStateChanged(progressIndex, state, progressView, progressEntity, progressPosition);
            }
        }
    }
    public interface RecordClickListener {
        /**
         * type is 1 for btn_play, 2 for btn_record_play and 3 for btn_my_play.
         */
        void onRecordProgressClick(int type, View progressView, VideoLetterEntity dataBean, int position);
    }
}
