/*
 * Robolectric tests that drive a LoadingListAdapter on a real RecyclerView and check what the list
 * shows. Each test starts from a fresh activity, adapter and counter built in setUp. It then calls
 * dispatchLoad with state 1, 2 or 3, or handleState with a failure code. Next it lays the list out
 * through shownTexts and inspects the visible TextViews or state views. The counter records each
 * load-more request, which is how the tests tell when the loading footer is active.
 */
package com.example.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.ui.widget.state.EmptyStateView;
import com.example.ui.widget.state.ErrorStateView;
import com.galnerex.common.adapter.base.ViewHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * LoadingListAdapter 的加载分发（dispatchLoad 1/2/3）与失败处理（handleState），在真实 RecyclerView 上看显示结果
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingListAdapterTest {
    private RecyclerView recyclerView;
    private TextAdapter adapter;
    /**
     * Incremented by the listener set in setUp each time the adapter requests another page.
     */
    private int loadMoreRequests;

    /**
     * Minimal concrete adapter that binds each string into the platform's simple_list_item_1 row.
     */
    static class TextAdapter extends LoadingListAdapter<String> {
        TextAdapter(Activity activity) {
            super(activity, android.R.layout.simple_list_item_1, null);
        }

        @Override
        protected void convert(ViewHolder holder, String item) {
            holder.setText(android.R.id.text1, item);
        }
    }

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        root.addView(recyclerView);
        activity.setContentView(root);
        adapter = new TextAdapter(activity);
        recyclerView.setAdapter(adapter);
        // Set before any layout, so the first layout in a test already counts requests.
        adapter.setOnLoadMoreListener(() -> loadMoreRequests++);
    }

    @Test
    public void state1ShowsEmptyViewOrRows() {
        // Before any load, the adapter shows its loading text.
        assertTrue(shownTexts().contains("数据加载中..."));
        // State 1 with no items switches to the empty view, and state 1 with items replaces it
        // with rows.
        adapter.dispatchLoad(1, Collections.emptyList(), recyclerView);
        assertTrue(shows(EmptyStateView.class));

        adapter.dispatchLoad(1, items(0, 3), recyclerView);
        assertFalse(shows(EmptyStateView.class));
        assertTrue(shownTexts().containsAll(items(0, 3)));
    }

    @Test
    public void state2ReplacesRowsAndShowsEmptyViewWhenNothingCame() {
        adapter.dispatchLoad(1, items(0, 3), recyclerView);
        // State 2 replaces rather than appends: only the two new items remain, and item0 is gone.
        adapter.dispatchLoad(2, items(10, 2), recyclerView);
        assertEquals(items(10, 2), adapter.getData());
        assertFalse(shownTexts().contains("item0"));

        // An empty state-2 result clears the data and brings the empty view back.
        adapter.dispatchLoad(2, Collections.emptyList(), recyclerView);
        assertTrue(adapter.getData().isEmpty());
        assertTrue(shows(EmptyStateView.class));
    }

    @Test
    public void state3AppendsThenEndsWithNoMoreFooter() {
        // After a ten-row page, layout shows the loading footer and fires one request. A second
        // layout before the next page must not fire again.
        adapter.dispatchLoad(1, items(0, 10), recyclerView);
        shownTexts();
        // 滑到底部（加载更多行显示）只请求一次，直到这一页回来
        assertEquals(1, loadMoreRequests);
        shownTexts();
        assertEquals(1, loadMoreRequests);

        // State 3 appends five rows to reach 15, and the next layout fires the second request.
        adapter.dispatchLoad(3, items(10, 5), recyclerView);
        assertEquals(15, adapter.getData().size());
        assertTrue(shownTexts().contains("item14"));
        assertEquals(2, loadMoreRequests);

        // An empty state-3 page ends paging: the footer switches to the no-more text and no
        // further request fires.
        adapter.dispatchLoad(3, Collections.emptyList(), recyclerView);
        List<String> texts = shownTexts();
        assertTrue(texts.contains("没有更多数据了"));
        assertFalse(texts.contains("正在加载..."));
        assertEquals(2, loadMoreRequests);

        // 下拉刷新重新开始：底部提示去掉，重新允许加载
        adapter.dispatchLoad(2, items(0, 10), recyclerView);
        assertFalse(shownTexts().contains("没有更多数据了"));
        assertEquals(3, loadMoreRequests);
    }

    @Test
    public void state3AfterShortFirstPageAppendsNextPage() {
        // 第一页 4 条、第二页 6 条：合计正好 10 条也追加，不算到底
        adapter.dispatchLoad(1, items(0, 4), recyclerView);
        adapter.dispatchLoad(3, items(4, 6), recyclerView);
        assertEquals(10, adapter.getData().size());
        assertFalse(shownTexts().contains("没有更多数据了"));
    }

    @Test
    public void handleStateShowsErrorOrRetriesLater() throws InterruptedException {
        // A failure code 1 on an empty list shows the error view.
        adapter.handleState(1);
        assertTrue(shows(ErrorStateView.class));

        adapter.dispatchLoad(1, items(0, 3), recyclerView);
        // With rows loaded, code 2 keeps them on screen and shows no error view.
        adapter.handleState(2);
        assertFalse(shows(ErrorStateView.class));
        assertTrue(shownTexts().contains("item2"));

        // 其他代码：先停止加载更多，约 3 秒后重新允许
        adapter.handleState(3);
        // The loop polls a fresh layout every 200 ms, for at most 10 s, until the loading text
        // returns.
        assertFalse(shownTexts().contains("正在加载..."));
        long deadline = System.currentTimeMillis() + 10_000;
        while (!shownTexts().contains("正在加载...") && System.currentTimeMillis() < deadline) {
            Thread.sleep(200);
        }
        assertTrue(shownTexts().contains("正在加载..."));
    }

    /**
     * Builds consecutive labels; for example, items(10, 2) gives item10 and item11.
     */
    private static List<String> items(int from, int count) {
        List<String> list = new ArrayList<>();
        for (int i = from; i < from + count; i++) {
            list.add("item" + i);
        }
        return list;
    }

    /**
     * 跑完主线程消息后按 480x4000 排版，返回列表里显示的全部文字
     */
    private List<String> shownTexts() {
        // Pending main-thread work runs before layout so adapter changes reach the view, and again
        // afterwards for anything posted during layout.
        shadowOf(Looper.getMainLooper()).idle();
        // Measure and layout are called explicitly with a fixed 480x4000 size, which decides which
        // rows are bound and shown.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> texts = new ArrayList<>();
        collectTexts(recyclerView, texts);
        return texts;
    }

    private void collectTexts(View view, List<String> texts) {
        // Only the TextView's own visibility is checked, not that of its parents.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private boolean shows(Class<? extends View> type) {
        // Lays the list out first, so the search sees the result of the latest dispatch.
        shownTexts();
        return find(recyclerView, type);
    }

    private boolean find(View view, Class<? extends View> type) {
        // Depth-first search that also matches subclasses and ignores visibility.
        if (type.isInstance(view)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (find(group.getChildAt(i), type)) {
                    return true;
                }
            }
        }
        return false;
    }
}
