/*
 * Hosts two record pages in a ViewPager driven by a MockTabLayout: index 0 holds completed records
 * and index 1 holds graded or pending ones. Callers pick the starting page through the Intent
 * extra set in startWithPage. start is simply page 0. onCreate builds the adapter, links the tab
 * layout to the pager, and then selects the page on both widgets so that the tab and the visible
 * page agree.
 */
package com.ixnevel.mockexam.ui.mockexam.records;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.widget.MockTabLayout;

/**
 * 模考记录：左页已完成记录，右页成绩记录（评分中/已评分）
 */
public class MockExamRecordsActivity extends BaseActivity {

    private static final String EXTRA_PAGE = "mock_exam_records.page";

    private MockTabLayout mTabLayout;
    private ViewPager mViewPager;

    public static void start(Activity activity) {
        startWithPage(activity, 0);
    }

    /**
     * @param page 0 已完成；1 成绩记录
     */
    public static void startWithPage(Activity activity, int page) {
        Intent intent = new Intent(activity, MockExamRecordsActivity.class);
        intent.putExtra(EXTRA_PAGE, page);
        activity.startActivity(intent);
    }

    @Override
    protected View initSkinView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mock_exam_records);
        getToolbar(true, "模考记录");
        mTabLayout = findViewById(R.id.records_tab_layout);
        mViewPager = findViewById(R.id.records_view_pager);
        // The adapter hands out these two instances by position, so page order is fixed by this
        // array and getCount is always 2.
        final Fragment[] pages = {new CompletedRecordsFragment(), new PendingRecordsFragment()};
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // The tabs are bound only after the adapter is set, so they can read the page count.
        mTabLayout.setViewPager(mViewPager);
        // Any value other than 0 maps to 1, so an unexpected extra such as 5 still opens the
        // second page instead of an index outside the array.
        int page = getIntent().getIntExtra(EXTRA_PAGE, 0) == 0 ? 0 : 1;
        mTabLayout.setCurrentTab(page);
        // False jumps straight to the page with no scroll animation on entry.
        mViewPager.setCurrentItem(page, false);
    }
}
