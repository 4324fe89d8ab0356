/*
 * Binds one mock exam record through RecordsAdapter and reports which drawable the score view's
 * background was inflated from. The colour thresholds are checked as fractions of the record's
 * total score. Every call builds a fresh adapter around a single record, so the cases do not
 * affect each other.
 */
package com.ixnevel.mockexam.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.FrameLayout;

import com.galnerex.common.adapter.base.ViewHolder;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.MockExamRecordsEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/**
 * 成绩着色：不低于总分 85% 绿色，不低于 60% 蓝色，其余红色，"-.-" 和没有分数灰色
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsAdapterTest {

    @Test
    public void scoreColour() {
        // 85 of 100 is exactly 85% and gives green, while 84.5 just misses it and gives blue. 72
        // of 120 is exactly 60% and gives blue, while 71.5 falls below it and gives red.
        assertEquals(R.drawable.circle_green_bg, background("85", 100));
        assertEquals(R.drawable.circle_blue_bg, background("84.5", 100));
        assertEquals(R.drawable.circle_blue_bg, background("72", 120));
        assertEquals(R.drawable.circle_red_bg, background("71.5", 120));
        assertEquals(R.drawable.circle_grey_bg, background("-.-", 100));
        // 已评分却没有分数：灰色，不崩
        assertEquals(R.drawable.circle_grey_bg, background("", 100));
        assertEquals(R.drawable.circle_grey_bg, background(null, 100));
    }

    private static int background(String score, double total) {
        MockExamRecordsEntity record = new MockExamRecordsEntity();
        record.astring = "试卷";
        record.exaEnddate = "2024-05-01 12:30:00";
        // Every case is marked as scored, so the grey results come from the score value alone.
        record.scoreStatus = 1;
        record.score = score;
        record.totalScore = total;
        Context context = RuntimeEnvironment.getApplication();
        RecordsAdapter adapter = new RecordsAdapter(context, Collections.singletonList(record));
        ViewHolder holder = adapter.createViewHolder(new FrameLayout(context), adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        // The shadow returns the resource id the background drawable was created from, which is
        // compared with the expected circle drawable.
        return shadowOf(holder.getView(R.id.score).getBackground()).getCreatedFromResId();
    }
}
