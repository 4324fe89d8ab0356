/*
 * Binds exam-record rows whose look depends on scoreStatus. Status 0 shows a greyed row with an
 * estimate of the remaining grading time and hides the enter icon. Status 1 or 2 shows the score
 * in a colored circle whose text size follows the score's length and shows the enter icon. When
 * the list is empty, showEmptyView supplies an empty state whose button passes the click on to the
 * hosting context.
 */
package com.ixnevel.mockexam.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.ui.adapter.PlaceholderAdapter;
import com.example.ui.widget.empty.EmptyView;
import com.ixnevel.corelib.callback.ExceptionViewCallBack;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.MockExamRecordsEntity;
import com.ixnevel.mockexam.util.SizeUtils;
import com.galnerex.common.adapter.base.ViewHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RecordsAdapter extends PlaceholderAdapter<MockExamRecordsEntity> {

    public RecordsAdapter(Context context, List<MockExamRecordsEntity> entityList) {
        super(context, R.layout.item_records_completed, entityList);
    }

    @Override protected void convert(ViewHolder holder, MockExamRecordsEntity item) {
        TextView title = holder.getView(R.id.title);
        TextView time = holder.getView(R.id.time);
        TextView score = holder.getView(R.id.score);
        ImageView enter = holder.getView(R.id.enter);
        title.setText(item.astring);
        time.setText("提交时间：" + item.exaEnddate);
        // Grading still in progress: the score cell widens to fit its two lines of text.
        if (item.scoreStatus == 0) {
            ViewGroup.LayoutParams layoutParams = score.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            score.setLayoutParams(layoutParams);
            score.setTextSize(12);
            SimpleDateFormat simpleDateFormat =
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:s", Locale.CHINA);
            try {
                Date endDate = simpleDateFormat.parse(item.exaEnddate);
                // Grading is expected to take ten minutes after the submit time; submitted 3 min
                // 40 s ago gives 220000 ms, 220 s, 3 whole minutes, so 10 - 3 = 7 minutes remain.
                int remainingMinutes =
                        10 - (int) ((System.currentTimeMillis() - endDate.getTime()) / 1000 / 60);
                // Once the ten minutes are past, the estimate stays at zero rather than going
                // negative.
                if (remainingMinutes < 0) {
                    remainingMinutes = 0;
                }
                SpannableString spannableString =
                        new SpannableString("评分中\n预计" + remainingMinutes + "分钟");
                AbsoluteSizeSpan textSizeSpan =
                        new AbsoluteSizeSpan(SizeUtils.sp2px(score.getContext(), 15));
                // Only the first three characters, the status word before the line break, are
                // enlarged to 15sp; the estimate keeps the 12sp set above.
                spannableString.setSpan(textSizeSpan, 0,
                        3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                score.setText(spannableString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            title.setTextColor(ContextCompat.getColor(context, R.color.color_000000_20));
            time.setTextColor(ContextCompat.getColor(context, R.color.color_000000_20));
            score.setBackgroundDrawable(null);
            score.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
            // INVISIBLE rather than GONE, so the icon still holds its space in the row.
            enter.setVisibility(View.INVISIBLE);
        } else if (item.scoreStatus == 1 || item.scoreStatus == 2) {
            score.setText(item.score);
            if (!TextUtils.isEmpty(item.score)) {
                // Text size steps down with length: up to 4 characters use 14sp, exactly 5 use
                // 12sp, longer use 11sp; an empty score keeps the previous size.
                if (item.score.length() <= 4) {
                    score.setTextSize(14);
                } else if (item.score.length() <= 5) {
                    score.setTextSize(12);
                } else {
                    score.setTextSize(11);
                }
            }
            ViewGroup.LayoutParams layoutParams = score.getLayoutParams();
            // A fixed 40dp width gives the circle background a set size, unlike the wrap-content
            // width used while grading.
            layoutParams.width = SizeUtils.dp2px(score.getContext(), 40);
            score.setLayoutParams(layoutParams);
            // "-.-" or a missing score means no score and shows grey. Any other value must parse as
            // a double, or parseDouble throws.
            if (!TextUtils.isEmpty(item.score) && !"-.-".equals(item.score)) {
                // Thresholds scale with totalScore: with a total of 100, "90" is green, "72.5"
                // blue and "40" red.
                if (Double.parseDouble(
                        item.score)
                        >= item.totalScore * 0.85) {
                    score.setBackgroundResource(R.drawable.circle_green_bg);
                } else if (Double.parseDouble(
                        item.score)
                        >= item.totalScore * 0.6) {
                    score.setBackgroundResource(R.drawable.circle_blue_bg);
                } else {
                    score.setBackgroundResource(R.drawable.circle_red_bg);
                }
            } else {
                score.setBackgroundResource(R.drawable.circle_grey_bg);
            }
            title.setTextColor(ContextCompat.getColor(context, R.color.color_000000_70));
            time.setTextColor(ContextCompat.getColor(context, R.color.color_000000_40));
            score.setTextColor(ContextCompat.getColor(context, R.color.color_ffffff));
            enter.setVisibility(View.VISIBLE);
        }
    }

    @Override public void showEmptyView() {
        EmptyView emptyView = new EmptyView(context, getEmptyParent());
        emptyView.icon = R.drawable.ic_base_empty;
        emptyView.text = context.getString(R.string.string_empty_test_paper);
        emptyView.buttonText = context.getString(R.string.string_empty_btn_go_test_paper);
        emptyView.listener = v -> {
            // The click reaches the host only when the context implements ExceptionViewCallBack,
            // with 2 as the code; otherwise the button does nothing.
            if (context instanceof ExceptionViewCallBack) {
                ((ExceptionViewCallBack) context).exceptionViewCallBack(v, 2);
            }
        };
        addEmptyView(emptyView);
    }
}
