/*
 * Draws a two-tab bar, left and right, from an inflated layout and keeps it in step with a
 * ViewPager. setCurrentTab swaps background, icon and text colour so one side shows as active; 0
 * means left and any other value means right. The child views are looked up only in
 * onFinishInflate, which runs when this view is inflated from XML; until then setCurrentTab and
 * setViewPager find null fields. setViewPager links both ways: page changes update the tabs and
 * taps move the pager.
 */
package com.ixnevel.mockexam.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnevel.mockexam.R;

/**
 * Describe: 自定义 Tablayout
 */
public class MockTabLayout extends LinearLayout {
    private LinearLayout leftLayout;
    private ImageView leftIcon;
    private TextView leftTitle;
    private LinearLayout rightLayout;
    private ImageView rightIcon;
    private TextView rightTitle;
    /**
     * Read by the click handlers to ignore taps on the active tab; changed only through
     * setCurrentTab.
     */
    int currentTab = 0;

    public MockTabLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MockTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Only this constructor sets horizontal orientation; the other two leave it to attributes or
     * LinearLayout's default.
     */
    public MockTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflates with this view as parent, so the children attach here and onFinishInflate can
        // find them.
        LayoutInflater.from(context).inflate(R.layout.view_mock_tab_layout, this);
    }

    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
        if (currentTab == 0) {
            leftLayout.setBackgroundResource(R.color.colorWindowBackground);
            leftIcon.setImageResource(R.drawable.ic_mock_complete);
            leftTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTopTitle));
            rightLayout.setBackgroundResource(R.color.color_000000_05);
            rightIcon.setImageResource(R.drawable.ic_mock_un_complete_un);
            rightTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_000000_50));
        } else {
            leftLayout.setBackgroundResource(R.color.color_000000_05);
            leftIcon.setImageResource(R.drawable.ic_mock_complete_un);
            leftTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_000000_50));
            rightLayout.setBackgroundResource(R.color.colorWindowBackground);
            rightIcon.setImageResource(R.drawable.ic_mock_un_complete);
            rightTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.colorTopTitle));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        leftLayout = (LinearLayout) findViewById(R.id.left_layout);
        leftIcon = (ImageView) findViewById(R.id.left_icon);
        leftTitle = (TextView) findViewById(R.id.left_title);
        rightLayout = (LinearLayout) findViewById(R.id.right_layout);
        rightIcon = (ImageView) findViewById(R.id.right_icon);
        rightTitle = (TextView) findViewById(R.id.right_title);
        // Draws the stored tab, left by default, once the children exist.
        setCurrentTab(currentTab);
    }

    public void setViewPager(ViewPager viewPager) {
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Every page above 0 maps to the right tab, so with more than two pages the
                    // right tab stays active for pages 1 and up.
                    int currentTab = position == 0 ? 0 : 1;
                    setCurrentTab(currentTab);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // A tap on the inactive tab restyles it at once and moves the pager; the resulting
            // onPageSelected then sets the same tab again.
            leftLayout.setOnClickListener(v -> {
                if (currentTab != 0) {
                    setCurrentTab(0);
                    viewPager.setCurrentItem(0);
                }
            });
            rightLayout.setOnClickListener(v -> {
                if (currentTab != 1) {
                    setCurrentTab(1);
                    viewPager.setCurrentItem(1);
                }
            });
        }
    }
}
