/*
 * Drives the mock-exam records screens end to end under Robolectric. setUp starts the local
 * backend, logs in through LoginActivity, taps the mock-exam entry on the app home, and waits
 * until the mock-exam home fragment shows its unfinished pager. Each test then opens the records
 * activity, waits on list text loaded from the backend, and moves through both pages with taps,
 * scrolls and swipes. The system property backend.records.scoreDelay is shared with the backend:
 * 3600 keeps records pending, and records later sets 0 so they get scored.
 */
package com.ixnevel.mockexam.ui.mockexam.records;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.galnerex.backend.BackendServer;
import com.galnerex.common.adapter.base.RecyclerAdapterListeners;
import com.galnerex.login.ui.login.LoginActivity;
import com.galnerex.ysd.AppLauncher.HostScreen;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.ui.mockexam.SchoolReportActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;


/**
 * 模考记录和成绩单：登录后按模考首页的方式打开记录，真实点击和滑动，后端替身应答
 */
@RunWith(RobolectricTestRunner.class)
public class MockExamRecordsActivityTest {

    /**
     * Started in setUp and stopped in tearDown, so each test method gets its own backend.
     */
    private BackendServer mServer;
    /**
     * The logged-in app home; mockHome finds views in the fragment it hosts under home_content.
     */
    private Activity mHome;

    @Before
    public void setUp() throws Exception {
        // 替身的评分时间：先评不出，等测试看到“评分中”再让它评出
        System.setProperty("backend.records.scoreDelay", "3600");
        mServer = HostScreen.startBackend();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // 首页的“模考”入口：模考首页加载完试卷列表
        mHome = HostScreen.logIn(login, "13800000001", "123456", 10).get();
        mHome.findViewById(com.galnerex.ysd.R.id.entry_mockexam).performClick();
        // mockHome gives null until the fragment and its view exist, so the condition checks for
        // null before it reads the visibility.
        HostScreen.waitFor(() -> mockHome(R.id.unfinished_pager) != null && mockHome(R.id.unfinished_pager).getVisibility() == View.VISIBLE, 10);
    }

    @After
    public void tearDown() {
        mServer.stop();
        // Clearing the property keeps 3600, or the 0 set in records, from reaching later tests in
        // the same JVM.
        System.clearProperty("backend.records.scoreDelay");
    }

    /** 模考 → 模考记录，点选和滑动切换两页，两页都翻到第二页，评分中的记录在轮询后显示成绩 */
    @Test
    public void records() throws Exception {
        // The view with id student_setting is the records entry; checking its text makes sure the
        // tap goes to the right view.
        TextView entry = mockHome(R.id.student_setting);
        assertEquals("模考记录", entry.getText().toString());
        entry.performClick();
        Activity records = HostScreen.follow(mHome);
        ViewPager pager = records.findViewById(R.id.records_view_pager);
        // Page 0 holds the completed records; list idles the main looper first so the page
        // fragments have views.
        RecyclerView completed = list(pager, 0);
        HostScreen.waitFor(() -> HostScreen.text(completed, false).contains("北京中考英语模拟卷（三）"), 10);
        // Opened from this entry, the records screen starts on page 0, while the unfinished banner
        // in schoolReport opens it on page 1.
        assertEquals(0, pager.getCurrentItem());
        // 两页都是第二页先失败一次，重试仍加载第二页
        HostScreen.failLoadMore(completed);
        // Twelve completed rows must be in the adapter, and the bottom text must include the last
        // paper loaded.
        String end = scrollToEnd(completed, 12);
        assertTrue(end, end.contains("上海中考英语模拟卷（二）"));

        // Tapping right_layout selects page 1; idling the looper lets the pager settle before
        // getCurrentItem is read.
        records.findViewById(R.id.right_layout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        RecyclerView pending = list(pager, 1);
        // The records stay at 评分中 because the delay is still 3600 seconds.
        HostScreen.waitFor(() -> HostScreen.text(pending, false).contains("评分中"), 10);
        // 刚交的预计还要约十分钟；交卷十五分钟的预计 0 分钟
        String before = HostScreen.text(pending, false);
        // (?s) lets the trailing .* span the rest of the list. The first record may read 9 or 10
        // minutes, depending on how long ago it was submitted when the text is read.
        assertTrue(before, before.matches("(?s)北京中考英语模拟卷（一）\n提交时间：[^\n]+\n评分中\n预计(9|10)分钟\n"
                + "北京中考英语模拟卷（二）\n提交时间：[^\n]+\n评分中\n预计0分钟\n.*"));
        HostScreen.failLoadMore(pending);
        // Fifteen pending rows in all, with the second page retried as on the completed list.
        assertTrue(scrollToEnd(pending, 15).contains("上海中考英语模拟卷（二）"));

        // 向右滑回已完成，再向左滑到批改记录
        swipe(pager, 0.1f, 0.9f);
        assertEquals(0, pager.getCurrentItem());
        swipe(pager, 0.9f, 0.1f);
        assertEquals(1, pager.getCurrentItem());

        // 替身评出成绩；页面每 30 秒（真实时间的线程）查询一次：刚交的显示 88 分，交卷超过十分钟还评不出的显示 "-.-"，
        // 交卷二十分钟后才评出的显示它的成绩
        System.setProperty("backend.records.scoreDelay", "0");
        // The wait reads the first rows, so the list goes back to the top before polling starts.
        pending.scrollToPosition(0);
        // The 45-second limit covers one full 30-second poll on the page's real-time thread plus
        // loading; idling the looper does not speed that up.
        HostScreen.waitFor(() -> HostScreen.text(pending, false).startsWith("北京中考英语模拟卷（一）") && !HostScreen.text(pending, false).contains("评分中"), 45);
        String after = HostScreen.text(pending, false);
        // In the Java string, -\\.- becomes the regex -\.-, which matches the literal text -.-.
        assertTrue(after, after.matches("(?s)北京中考英语模拟卷（一）\n提交时间：[^\n]+\n88\n北京中考英语模拟卷（二）\n提交时间：[^\n]+\n-\\.-\n"
                + "南京中考英语模拟卷（一）\n提交时间：[^\n]+\n70\n.*"));
    }

    /** 在批改记录里点一条已评分的记录，成绩单显示试卷名、得分/总分和交卷时间 */
    @Test
    public void schoolReport() throws Exception {
        // 模考首页的“未完成”横幅直接打开批改记录一页
        mockHome(R.id.unfinished_pager).performClick();
        // performClick only records the intent; Robolectric does not launch it. The test builds
        // the activity from getNextStartedActivity and keeps the controller so it can destroy the
        // activity later.
        ActivityController<?> controller = Robolectric.buildActivity(MockExamRecordsActivity.class,
                shadowOf(mHome).getNextStartedActivity()).setup();
        Activity records = controller.get();
        ViewPager pager = records.findViewById(R.id.records_view_pager);
        RecyclerView pending = list(pager, 1);
        // The banner's intent opens the records straight on the pending page.
        assertEquals(1, pager.getCurrentItem());
        // Row 3 is read only once more than three rows are laid out; 92.5 marks the scored record
        // that is tapped next.
        HostScreen.waitFor(() -> pending.getChildCount() > 3 && HostScreen.text(pending.getChildAt(3), false).contains("92.5"), 10);
        pending.getChildAt(3).performClick();
        Activity report = HostScreen.follow(records);
        assertTrue(report instanceof SchoolReportActivity);
        HostScreen.waitFor(() -> HostScreen.visibleText(report).contains("得分"), 10);
        String text = HostScreen.visibleText(report);
        // Only the leading 20 of the hand-in time is checked, so the assertion does not depend on
        // the exact time.
        assertTrue(text, text.contains("成绩单\n北京中考英语模拟卷（三）\n得分：92.5 / 100\n交卷时间：20"));

        // 关闭记录页：它的查询成绩线程随之结束
        int polling = pollThreads();
        // Destroying the activity through the full lifecycle is the close that should end the
        // screen's poll thread.
        controller.pause().stop().destroy();
        // Exactly one thread fewer is expected, because this records screen owned one poll thread.
        HostScreen.waitFor(() -> pollThreads() == polling - 1, 10);
    }

    /**
     * Counts live threads that have a frame of PendingRecordsFragment$ScorePollTask anywhere in
     * their stack, so a thread sleeping inside the task still counts.
     */
    private static int pollThreads() {
        return (int) Thread.getAllStackTraces().values().stream().filter(trace -> Arrays.stream(trace)
                .anyMatch(frame -> frame.getClassName().endsWith("PendingRecordsFragment$ScorePollTask"))).count();
    }

    /** 首页内容区里模考首页的视图 */
    private <V extends View> V mockHome(int id) {
        android.support.v4.app.Fragment page = ((android.support.v4.app.FragmentActivity) mHome).getSupportFragmentManager()
                .findFragmentById(com.galnerex.ysd.R.id.home_content);
        // Returning null rather than throwing lets waitFor conditions call this before the
        // fragment or its view exists.
        return page == null || page.getView() == null ? null : page.getView().findViewById(id);
    }

    private static RecyclerView list(ViewPager pager, int page) {
        ShadowLooper.idleMainLooper();
        // The list is found by R.id.recycler_view inside the view of the fragment that getItem
        // returns for the page.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.recycler_view);
    }

    /** 一直滑到列表底部，直到“没有更多数据了”：共 rows 条记录，返回底部显示的文字 */
    private static String scrollToEnd(RecyclerView list, int rows) throws Exception {
        HostScreen.waitFor(() -> {
            // Scrolling to the last item lets the next page load. Repeating this inside waitFor
            // scrolls past each newly loaded page until the end text appears.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper();
            return HostScreen.text(list, false).contains("没有更多数据了");
        }, 15);
        // Checking the adapter's data size catches a page that was added twice, for example after
        // the retry.
        assertEquals(rows, ((RecyclerAdapterListeners<?>) list.getAdapter()).getData().size());
        return HostScreen.text(list, false);
    }

    /** 手指从宽度的 from 处水平滑到 to 处 */
    private static void swipe(View view, float from, float to) {
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // Every event shares the same down time; the moves come at 10 ms steps, so the whole
        // gesture lasts 110 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, view.getWidth() * from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Example: width 1000, from 0.1 to 0.9 gives x = 180 at i = 1, 260 at i = 2 and so on,
            // up to 900 at i = 10.
            float x = view.getWidth() * (from + (to - from) * i / 10);
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, view.getWidth() * to, y, 0));
        // Running one second of main-looper time lets the pager finish settling on the new page.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }
}
