/*
 * Logs in through LoginActivity for every test, opens the home screen's mock exam entry, and
 * checks the paper list through its adapter and the title bar inside home_content. Each login's
 * ActivityController is kept, so tearDown can pause, stop and destroy it before the backend stops.
 * The area is changed in two ways: through MockExamAddressActivity, and by writing
 * MockExamPreferences directly and posting an EventBusManager message, which lets one test check
 * that close events are dropped. Clicks idle the main looper, so the activity starts and toasts
 * they cause can be read straight away.
 */
package com.ixnevel.mockexam.ui.mockexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnerex.backend.BackendServer;
import com.galnerex.login.ui.login.LoginActivity;
import com.galnerex.ysd.AppHomeActivity;
import com.galnerex.ysd.AppLauncher.HostScreen;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.data.MockExamPreferences;
import com.ixnevel.mockexam.ui.mockexam.records.MockExamRecordsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 模考首页和选择地区：从首页的“模考”入口进入，后端替身在本机应答
 */
@RunWith(RobolectricTestRunner.class)
public class MockExamHomeFragmentTest {

    private BackendServer mServer;
    /**
     * Every controller created by a login, destroyed in tearDown in the order it was added.
     */
    private final List<ActivityController<?>> mControllers = new ArrayList<>();
    /**
     * Home activity from the latest openMockExam, which the helpers read from.
     */
    private Activity mHome;

    @Before
    public void setUp() throws Exception {
        mServer = HostScreen.startBackend();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : mControllers) {
            controller.pause().stop().destroy();
        }
        mServer.stop();
    }

    /**
     * 全国的试卷列表、未完成横幅（老师在后端替身上有未完成的 bj03 考试）、分页；免费试卷进入答题首页，付费试卷走支付
     */
    @Test
    public void examList() throws Exception {
        // With this account the backend holds an unfinished exam, so the banner is visible.
        openMockExam("13800000002", "654321");
        assertEquals("模考", text(R.id.title_name));
        assertEquals("全国", text(R.id.left_title));
        assertEquals(View.VISIBLE, mHome.findViewById(R.id.unfinished_pager).getVisibility());
        click(mHome.findViewById(R.id.unfinished_pager));
        assertEquals(MockExamRecordsActivity.class.getName(),
                Shadows.shadowOf(mHome).getNextStartedActivity().getComponent().getClassName());

        RecyclerView list = mHome.findViewById(R.id.recycler_view);
        // 第二页加载失败后重试，仍从第二页接着加载
        HostScreen.failLoadMore(list);
        // Each poll scrolls to the last item until exactly 15 papers have loaded. With the
        // injected failure, that count shows the retry carried on from page two without repeats.
        HostScreen.waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return papers() == 15;
        }, 30);

        click(cell(list, "北京中考英语模拟卷（一）"));
        Intent next = Shadows.shadowOf(mHome).getNextStartedActivity();
        assertEquals(AnswerHomeActivity.class.getName(), next.getComponent().getClassName());
        // A free paper starts AnswerHomeActivity with its paper id in this extra.
        assertEquals("bj01", next.getStringExtra("answer_home_a.pager_id"));

        click(cell(list, "北京中考英语模拟卷（二）"));
        // For a user who is not VIP, the paid paper starts nothing and shows a toast.
        assertNull(Shadows.shadowOf(mHome).getNextStartedActivity());
        assertEquals("未添加支付页面", ShadowToast.getTextOfLatestToast());
    }

    /**
     * 选择城市后首页标题和列表随之改变；再次打开时已选城市带标记
     */
    @Test
    public void chooseArea() throws Exception {
        openMockExam();
        click(mHome.findViewById(R.id.left_btn));
        Activity address = follow();
        // Waits until the area list has loaded.
        HostScreen.waitFor(() -> find(address.getWindow().getDecorView(), "南京") != null, 30);
        assertEquals("筛选地区", ((TextView) address.findViewById(R.id.title_name)).getText().toString());

        // Choosing an area finishes the address screen and updates the title and the list.
        click((View) find(address.getWindow().getDecorView(), "北京").getParent());
        assertTrue(address.isFinishing());
        assertEquals("北京", text(R.id.left_title));
        // The list reloads to 10 papers, with no Shanghai paper among them.
        HostScreen.waitFor(() -> papers() == 10 && find(mHome.findViewById(R.id.recycler_view), "上海中考英语模拟卷（一）") == null, 30);

        click(mHome.findViewById(R.id.left_btn));
        Activity again = follow();
        HostScreen.waitFor(() -> find(again.getWindow().getDecorView(), "北京") != null, 30);
        View beijing = (View) find(again.getWindow().getDecorView(), "北京").getParent();
        // title_background is visible on the area that was chosen before.
        assertEquals(View.VISIBLE, beijing.findViewById(R.id.title_background).getVisibility());
    }

    /**
     * 距上一次处理不到 500 毫秒的消息被丢弃
     */
    @Test
    public void eventsWithin500msAreDropped() throws Exception {
        openMockExam();
        // The first event is applied at once.
        chooseStored("310000", "上海");
        assertEquals("上海", text(R.id.left_title));
        // Sent within 500 ms of the first, so it is dropped and the title stays the same.
        chooseStored("320100", "南京");
        assertEquals("上海", text(R.id.left_title));
        Thread.sleep(600);
        // After 600 ms the same event is applied, and the list reloads to a single paper.
        chooseStored("320100", "南京");
        assertEquals("南京", text(R.id.left_title));
        HostScreen.waitFor(() -> papers() == 1, 30);
    }

    /**
     * 会员用户可以进入付费试卷
     */
    @Test
    public void vipOpensPaidPaper() throws Exception {
        // Set before login, so this user can open the paid paper.
        mServer.users().get(0).addProperty("is_vip", 1);
        openMockExam();
        click(cell(mHome.findViewById(R.id.recycler_view), "北京中考英语模拟卷（二）"));
        Intent next = Shadows.shadowOf(mHome).getNextStartedActivity();
        assertEquals("bj02", next.getStringExtra("answer_home_a.pager_id"));
    }

    /**
     * 用户 1（非会员）登录后从首页打开“模考”，等到第一页试卷
     */
    private void openMockExam() throws Exception {
        openMockExam("13800000001", "123456");
    }

    private void openMockExam(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ActivityController<AppHomeActivity> home = HostScreen.logIn(login, user, password, 30);
        mControllers.add(home);
        mHome = home.get();
        click(mHome.findViewById(com.galnerex.ysd.R.id.entry_mockexam));
        // Waits until the first page of 10 papers has loaded.
        HostScreen.waitFor(() -> papers() == 10, 30);
    }

    private void chooseStored(String id, String name) {
        // Stores the area directly and then posts the event; the home title follows it, as
        // eventsWithin500msAreDropped shows.
        MockExamPreferences.getInstance(mHome).setAreaId(id);
        MockExamPreferences.getInstance(mHome).setAreaName(name);
        EventBusManager.getInstance().post(new EventBusManager.MessageEvent(50100));
    }

    private Activity follow() {
        Activity next = HostScreen.follow(mHome);
        assertEquals(MockExamAddressActivity.class, next.getClass());
        return next;
    }

    private int papers() {
        RecyclerView list = mHome.findViewById(R.id.recycler_view);
        // Returns -1 before the list or its adapter exists, so waitFor keeps polling instead of
        // throwing.
        if (list == null || list.getAdapter() == null) {
            return -1;
        }
        return ((com.ixnevel.mockexam.adapter.MockExamAdapter) list.getAdapter()).getData().size();
    }

    private String text(int id) {
        // The title views are looked up inside home_content.
        return ((TextView) mHome.findViewById(com.galnerex.ysd.R.id.home_content).findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        // Asserts that the view had a click listener, then idles so the results of the click are
        // posted.
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    /**
     * 列表中名称为 name 的那一行
     */
    private View cell(RecyclerView list, String name) throws Exception {
        // Scrolls one row at a time, idling so each row binds, until a shown TextView with the
        // name is found. It throws an AssertionError once every position has been tried.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            TextView title = find(list, name);
            if (title != null) {
                return (View) title.getParent();
            }
        }
        throw new AssertionError("列表中没有 " + name);
    }

    private static TextView find(View view, String text) {
        // isShown keeps hidden views from matching, so only a row on screen is returned.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
