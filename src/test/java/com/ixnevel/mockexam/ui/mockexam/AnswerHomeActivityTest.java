/*
 * Logs in once in setUp, then each test walks from the home screen's mock exam entry through the
 * paper list into AnswerHomeActivity and on to TestPaperActivity. Tests set the network type and
 * the user's VIP flag before opening any screen, because those decide the download prompt and
 * which papers can be opened. Dialog steps use clickDialog, which checks the positive button's
 * label before clicking and then idles the main looper so the next dialog or activity start is
 * posted. Timer and playback checks move the main looper clock forward by set durations.
 */
package com.ixnevel.mockexam.ui.mockexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnerex.backend.BackendServer;
import com.galnerex.login.ui.login.LoginActivity;
import com.galnerex.ysd.AppHomeActivity;
import com.galnerex.ysd.AppLauncher.HostScreen;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.ui.mockexam.testpaper.TestPaperActivity;
import com.ixnevel.mockexam.utils.TestPaperUtils;
import com.ixnevel.mockexam.widget.ListeningChoiceView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

/**
 * 试卷首页和开始考试、答题：登录后从首页的“模考”进入试卷，后端替身应答，文件真正下载
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerHomeActivityTest {

    /**
     * Started fresh in setUp and stopped in tearDown.
     */
    private BackendServer mServer;
    /**
     * Used to grant permissions, reach ConnectivityManager and drain the queue of started
     * activities.
     */
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = HostScreen.startBackend();
        mApp = RuntimeEnvironment.getApplication();
        // RECORD_AUDIO is granted up front so the exam flow is never interrupted by a runtime
        // permission request.
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login is done once here; waiting until the login screen is finishing shows that it
        // went through.
        HostScreen.submitLogin(login, "13800000001", "123456");
        HostScreen.waitFor(login::isFinishing, 15);
        // 登录后打开首页的启动记录不属于本测试
        while (shadowOf(mApp).getNextStartedActivity() != null) {
        }
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** 非 WiFi 确认下载；还有别的试卷未完成时重试对话框，重新考后下载并开始第一题，音频播放 */
    @Test
    public void startExamAfterRetryDialog() throws Exception {
        // The default network is not WiFi, so starting this paper first asks before downloading.
        Activity home = openAnswerHome("北京中考英语模拟卷（一）");
        String text = HostScreen.visibleText(home);
        assertTrue(text, text.contains("预计用时：30分钟") && text.contains("共4题")
                && text.contains("一、听对话，选择正确的答案（共4分）") && text.contains("共2道"));
        // The local file path TestPaperUtils derives from the first question's audio URL. Giving
        // it a 1500 ms duration lets the player shadow reach the end of playback.
        String q1 = TestPaperUtils.getLocalPath(mApp, mServer.baseUrl() + "/files/mockexam/q1.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(q1), new ShadowMediaPlayer.MediaInfo(1500, 0));

        home.findViewById(R.id.enter_start).performClick();
        // The first dialog is the non-WiFi download question.
        clickDialog("是");
        // The backend then reports another unfinished exam; choosing to retake discards it and
        // starts this paper.
        HostScreen.waitFor(() -> dialogText().contains("还有未完成的考试"), 15);
        clickDialog("重新考");

        Activity paper = followTestPaper(home);
        text = HostScreen.visibleText(paper);
        assertTrue(text, text.contains("第1/5题") && text.contains("What does the girl want to buy?")
                && text.contains("剩余时间 30:00"));
        // The first question's audio is already on disk when the paper opens.
        assertTrue(new File(q1).isFile());
        // The listening question is the first child of the choices container, and its child at
        // index 2 selects answer B.
        ListeningChoiceView choices = (ListeningChoiceView) ((ViewGroup) paper.findViewById(R.id.test_paper_choices)).getChildAt(0);
        choices.getChildAt(2).performClick();
        assertEquals("B", choices.getCurrentItemEntity().answer);
        // One second takes the countdown from 30:00 to 29:59.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(HostScreen.visibleText(paper), HostScreen.visibleText(paper).contains("剩余时间 29:59"));
        // Two more seconds pass the 1500 ms audio length, so the replay control appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(HostScreen.visibleText(paper), HostScreen.visibleText(paper).contains("重新播放"));
    }

    /** WiFi 下直接发布，继续本试卷未完成的考试，从阅读原文（173）续做，前后翻题 */
    @Test
    public void resumeUnfinishedExam() throws Exception {
        // WiFi is set before the paper opens, so starting skips the download question.
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // 付费试卷：会员才能从列表进入
        mServer.users().get(0).addProperty("is_vip", 1);
        // Paper (二) opens from the list only because the user was flagged VIP just above.
        Activity home = openAnswerHome("北京中考英语模拟卷（二）");
        // The home screen marks an unfinished attempt for this paper.
        assertTrue(HostScreen.visibleText(home).contains("未做完"));

        home.findViewById(R.id.enter_start).performClick();
        Activity paper = followTestPaper(home);
        String text = HostScreen.visibleText(paper);
        // The exam resumes at question 3, and the pattern accepts any remaining time from 10:00 to
        // 19:59, or exactly 20:00.
        assertTrue(text, text.contains("第3/5题") && text.contains("Tom gets up at six every morning.")
                && text.matches("(?s).*剩余时间 (1\\d:\\d\\d|20:00).*"));

        paper.findViewById(R.id.test_paper_next).performClick();
        text = HostScreen.visibleText(paper);
        assertTrue(text, text.contains("第4/5题") && text.contains("What time does Tom get up?") && text.contains("At six"));
        paper.findViewById(R.id.test_paper_next).performClick();
        assertTrue(HostScreen.visibleText(paper).contains("How does Tom go to school?"));
        paper.findViewById(R.id.test_paper_previous).performClick();
        assertTrue(HostScreen.visibleText(paper).contains("第4/5题"));
        // 只下载了续做的题及之后的题目：上一题停在续做的第 3 题
        paper.findViewById(R.id.test_paper_previous).performClick();
        assertTrue(HostScreen.visibleText(paper).contains("第3/5题"));
        // Previous is disabled at the resumed question, so the earlier questions cannot be
        // reached.
        assertFalse(paper.findViewById(R.id.test_paper_previous).isEnabled());
    }

    /** 首页的“模考”入口 → 试卷列表中的一份试卷 → 试卷首页 */
    private Activity openAnswerHome(String paperName) throws InterruptedException {
        // Built after setUp's login, so the home screen opens logged in.
        Activity launcher = Robolectric.buildActivity(AppHomeActivity.class).setup().get();
        launcher.findViewById(com.galnerex.ysd.R.id.entry_mockexam).performClick();
        // Waits until the list shows a TextView whose text equals the paper name, then clicks that
        // view's parent row.
        HostScreen.waitFor(() -> find(launcher.getWindow().getDecorView(), paperName) != null, 15);
        ((View) find(launcher.getWindow().getDecorView(), paperName).getParent()).performClick();
        Activity home = HostScreen.follow(launcher);
        assertEquals(AnswerHomeActivity.class, home.getClass());
        HostScreen.waitFor(() -> HostScreen.visibleText(home).contains(paperName), 15);
        return home;
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly; returns the first match in
     * child order, or null. Unlike the find in MockExamHomeFragmentTest, it ignores visibility.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Activity followTestPaper(Activity home) throws InterruptedException {
        HostScreen.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null, 15);
        // Checks that the queued intent targets TestPaperActivity before follow starts it.
        assertEquals(TestPaperActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
        return HostScreen.follow(home);
    }

    /** 点击最新对话框的确定按钮 */
    private void clickDialog(String button) {
        // Checking the label makes sure the latest dialog is the one the test expects before it is
        // dismissed.
        TextView positive = ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(button, positive.getText().toString());
        positive.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog is showing, so waitFor conditions can poll before
        // a dialog appears.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }
}
