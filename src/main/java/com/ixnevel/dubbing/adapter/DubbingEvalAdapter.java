/*
 * Binds read-only result rows in the dubbing list's item layout, with the bottom play panel always
 * hidden. Each row shows its index out of the total, a rounded-down score badge when the entry is
 * evaluated, the English line (plain or coloured per word by score) and the Chinese line. No
 * selection, buttons or listeners are wired here.
 */
package com.ixnevel.dubbing.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ui.adapter.PlaceholderAdapter;
import com.example.ui.widget.span.SpanOptions;
import com.example.ui.widget.span.SpanUtils;
import com.ixnevel.corelib.entity.SentenceDetail;
import com.ixnevel.corelib.entity.dub.VideoLetterEntity;
import com.ixnevel.resource.R;
import com.galnerex.common.adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 配音评测适配器
 */
public class DubbingEvalAdapter extends PlaceholderAdapter<VideoLetterEntity> {
    public DubbingEvalAdapter(Context context, List<VideoLetterEntity> datas) {
        // Shares item_dubbing_list with the other dubbing adapters, which is why the play panel
        // has to be hidden on bind.
        super(context, R.layout.item_dubbing_list, datas);
    }
    @Override
    protected void convert(ViewHolder holder, final VideoLetterEntity dataBean) {
        // 隐藏播放
        ViewGroup bottomPlay = holder.getView(R.id.bottom_play);
        // Hidden on every bind, so a recycled view never shows the panel.
        bottomPlay.setVisibility(View.GONE);
        // 序号
        holder.setText(R.id.index, (holder.getAdapterPosition() + 1) + "/" + getDatas().size());
        TextView overall = holder.getView(R.id.overall);
        // Unevaluated entries hide the badge.
        if (!dataBean.isEvaluation) {
            overall.setVisibility(View.GONE);
        } else {
            overall.setVisibility(View.VISIBLE);
            // A null or empty score is written back to the entity as "0" and shows 0 on red.
            if (TextUtils.isEmpty(dataBean.overall)) {
                //空数据
                dataBean.overall = "0";
            }
            // Any other non-numeric text throws NumberFormatException out of convert.
            double score = Double.parseDouble(dataBean.overall);
            // Scores of 85 and above get green, 60 up to below 85 get blue, and lower scores get
            // red: 60.0 is blue and 59.9 is red.
            if (score >= 85) { // 绿色
                overall.setBackgroundResource(R.drawable.circle_green_bg);
            } else if (score >= 60) { // 蓝色
                overall.setBackgroundResource(R.drawable.circle_blue_bg);
            } else { // 红色
                overall.setBackgroundResource(R.drawable.circle_red_bg);
            }
            // 去掉之后的小数点
            // The int cast truncates toward zero: 72.8 shows "72".
            overall.setText(String.valueOf((int) score));
        }
        // 单词部分
        TextView engText = holder.getView(R.id.eng_text);
        // 填充sentence_details
        if (dataBean.sentenceDetails == null || dataBean.sentenceDetails.size() == 0) {
            // Without word details, the English text is shown as is.
            engText.setText(dataBean.engText);
        } else {
            highlightSentences(engText, dataBean.sentenceDetails);
        }
        // 中文
        holder.setText(R.id.ch_text, dataBean.chText);
    }
    /**
     * Each word plus one trailing space gets a background span over start to end. For example,
     * "Hi" at 70 then "there" at 40 give 0 to 3 blue and 3 to 9 red. Word bands here are 85 and
     * above green, 65 up to below 85 blue, and lower red.
     */
    private void highlightSentences(TextView sentenceTextView, ArrayList<SentenceDetail> entities) {
        // Returns without touching the TextView, which keeps its current text.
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
            // newStr and sp grow in step, so start and end index the same characters in sp.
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
            // The background span covers only this word's range, while the text colour call gets
            // the whole builder after each word, so the last call sees the full sentence.
            SpanUtils.applyBackgroundSpan(spanOptions);
            //设置字体颜色
            SpanUtils.applyTextColor(sentenceTextView, sp,  Color.parseColor("#ff0000"));
        }
    }
}
