/*
 * Binds subtitle rows that carry a stored test result. Each row shows its index out of the total,
 * a rounded-down score badge that is always visible, the Chinese line and the English line. When
 * testResult is non-null, convert parses it on every bind into per-word details stored back on the
 * entity, and highlightSentences colours each word by its score; otherwise the plain English text
 * stays. The bottom play panel is always hidden.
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
import com.ixnevel.corelib.entity.dub.DubbingSubtitleListEntity;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.resource.R;
import com.galnerex.common.adapter.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 配音字幕适配器
 */
public class DubbingSubtitleAdapter extends PlaceholderAdapter<DubbingSubtitleListEntity> {
    public DubbingSubtitleAdapter(Context context, List<DubbingSubtitleListEntity> datas) {
        // Uses the same item_dubbing_list layout as the other dubbing adapters.
        super(context, R.layout.item_dubbing_list, datas);
    }
    /**
     * Follows the same word-by-word build as the other adapters, with bands of 85 and above green,
     * 60 up to below 85 blue, and lower red; a word at 62 gets blue.
     */
    private void highlightSentences(TextView sentenceTextView, ArrayList<SentenceDetail> entities) {
        // A null list, as left by a parse that never succeeded, returns here, so the plain text
        // set by convert stays.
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
            // newStr and sp get the same text, so end, taken from newStr's length, is also the end
            // offset in sp.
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
            } else if (score >= 60) {
                spanOptions.setBackgroundColor(ContextCompat.getColor(context, R.color.color_blue_bg));//蓝色
            } else {
                spanOptions.setBackgroundColor(ContextCompat.getColor(context, R.color.color_red_bg));//红色
            }
            SpanUtils.applyBackgroundSpan(spanOptions);
            //设置字体颜色
            SpanUtils.applyTextColor(sentenceTextView, sp,  Color.parseColor("#ff0000"));
        }
    }
    /**
     * Expects testResult to be a JSON object whose "result" object holds a "details" array of
     * objects with "char" and "score"; each entry becomes a SentenceDetail in array order.
     */
    private void parseSentenceDetails(DubbingSubtitleListEntity entity) {
        try {
            ArrayList<SentenceDetail> arrayList = new ArrayList<SentenceDetail>();
            // An empty or malformed string throws JSONException here and lands in the catch.
            JSONObject jsonObject = new JSONObject(entity.testResult);
            JSONObject object = jsonObject.getJSONObject("result");
            JSONArray details = object.getJSONArray("details");
            for (int i = 0; i < details.length(); i++) {
                // The cast assumes each element is a JSON object; any other element type throws
                // ClassCastException, which this catch does not handle.
                JSONObject detail = (JSONObject) details.get(i);
                SentenceDetail sentenceDetail = new SentenceDetail();
                sentenceDetail.setCharX(detail.getString("char"));
                sentenceDetail.setScore(detail.getDouble("score"));
                // i always equals the list's current size, so this inserts at the end.
                arrayList.add(i, sentenceDetail);
            }
            // Assigned only after the whole array parses, so a failure keeps the entity's previous
            // list, which is null if none was ever set.
            entity.sentenceDetailList = arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtils.debug("ExerciseRecordAdapter", "error    json  parson  error");
        }
    }
    @Override
    protected void convert(ViewHolder holder, final DubbingSubtitleListEntity dataBean) {
        // 隐藏播放
        ViewGroup bottomPlay = holder.getView(R.id.bottom_play);
        // Hidden on every bind because the shared layout contains the play panel.
        bottomPlay.setVisibility(View.GONE);
        // 序号
        holder.setText(R.id.index, (holder.getAdapterPosition() + 1) + "/" + getDatas().size());
        TextView overall = holder.getView(R.id.overall);
        // A null or empty score is written back as "0" and shows 0 on red.
        if (TextUtils.isEmpty(dataBean.score)) {
            //空数据
            dataBean.score = "0";
        }
        // Any other non-numeric score throws NumberFormatException out of convert.
        double score = Double.parseDouble(dataBean.score);
        // Scores of 85 and above get green, 60 up to below 85 get blue, and lower scores get red:
        // "84.6" gets blue and shows "84".
        if (score >= 85) { // 绿色
            overall.setBackgroundResource(R.drawable.circle_green_bg);
        } else if (score >= 60) { // 蓝色
            overall.setBackgroundResource(R.drawable.circle_blue_bg);
        } else { // 红色
            overall.setBackgroundResource(R.drawable.circle_red_bg);
        }
        // Shown for every row, since there is no evaluation flag here to hide it.
        overall.setVisibility(View.VISIBLE);
        // 去掉之后的小数点
        overall.setText(String.valueOf((int) score));
        // 单词部分
        TextView engText = holder.getView(R.id.eng_text);
        // 为空时直接显示英语原文
        if (dataBean.testResult == null) {
            // A null testResult shows only the plain English text. Any other value, including an
            // empty string, is parsed again on every bind.
            engText.setText(dataBean.engText);
        } else {
            // The plain English text stays when the result has no word details to highlight, so a
            // recycled view does not keep the previous row's sentence.
            engText.setText(dataBean.engText);
            // 解析json结果，形成sentence_details数据
            parseSentenceDetails(dataBean);
            // 填充sentence_details
            highlightSentences(engText, (ArrayList<SentenceDetail>) dataBean.sentenceDetailList);
        }
        // 中文
        holder.setText(R.id.ch_text, dataBean.chText);
    }
}
