/*
 * Loads one mock-exam record by id and shows the paper name, the score over the total, and the
 * submission time. The id arrives as an Intent extra through start. onCreate binds the three text
 * views before loadReport fires the request, because the success callback writes straight into
 * them. The request is authorised with the stored access token. A failure only shows the server
 * message as a toast and leaves the fields empty.
 */
package com.ixnevel.mockexam.ui.mockexam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galnerex.data.store.AppSettings;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.data.api.MockExamApiManager;
import com.ixnevel.mockexam.entity.MockExamRecordsEntity;

import java.util.HashMap;
import java.util.Map;

/**
 * 成绩单：试卷名称、得分/总分、交卷时间
 */
public class SchoolReportActivity extends BaseActivity {

    private static final String EXTRA_ID = "school_report.id";

    private TextView mNameView;
    private TextView mScoreView;
    private TextView mTimeView;

    /**
     * @param id 模考记录id
     */
    public static void start(Activity activity, String id) {
        Intent intent = new Intent(activity, SchoolReportActivity.class);
        intent.putExtra(EXTRA_ID, id);
        activity.startActivity(intent);
    }

    @Override
    protected View initSkinView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_report);
        getToolbar(true, "成绩单");
        mNameView = findViewById(R.id.report_name);
        mScoreView = findViewById(R.id.report_score);
        mTimeView = findViewById(R.id.report_time);
        loadReport(getIntent().getStringExtra(EXTRA_ID));
    }

    /**
     * Builds the query map, then wraps the API observable in a RetrofitRequestManager bound to
     * this activity; the request only runs once subscribe is called at the end.
     */
    private void loadReport(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("access-token", AppSettings.getInstance().getAccessToken());
        params.put("id", id);
        RetrofitRequestManager<MockExamRecordsEntity> manager = new RetrofitRequestManager<>(this);
        manager.setSourceObservable(MockExamApiManager.getInstance().getSchoolReport(params));
        manager.setObserverCallback(new ObserverCallback<MockExamRecordsEntity>() {
            @Override
            public void onSuccess(MockExamRecordsEntity result) {
                mNameView.setText(result.astring);
                // 总分去掉多余的 ".0"
                String total = result.totalScore == (long) result.totalScore
                        ? String.valueOf((long) result.totalScore) : String.valueOf(result.totalScore);
                // The score is shown as received, while the total has been trimmed: a total of
                // 100.0 becomes "100", but 99.5 stays "99.5", giving text like "得分：86 / 100".
                mScoreView.setText("得分：" + result.score + " / " + total);
                mTimeView.setText("交卷时间：" + result.exaEnddate);
            }

            @Override
            public void onFailure(String code, String message, boolean isNetError) {
                // No retry is attempted here, and the views keep whatever text the layout gave
                // them.
                ToastUtils.showShort(SchoolReportActivity.this, message);
            }
        });
        manager.subscribe();
    }
}
