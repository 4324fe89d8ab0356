package com.ixnevel.mockexam.ui.mockexam;

import static org.junit.Assert.assertEquals;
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

import com.example.ui.widget.VerificationEditView;
import com.galnerex.backend.BackendServer;
import com.galnerex.login.ui.login.LoginActivity;
import com.galnerex.ysd.AppHomeActivity;
import com.galnerex.ysd.AppLauncher.HostScreen;
import com.ixnevel.corelib.core.AppConfigs;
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
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * 试卷首页和开始考试（J17）、答题（J18）：登录后按模考首页的方式打开试卷，后端替身应答，文件真正下载
 */
@RunWith(RobolectricTestRunner.class)
public class AnswerHomeActivityTest {

    private BackendServer mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mServer = BackendServer.start(URI.create(AppConfigs.API_BASE_URL).getPort());
        mApp = RuntimeEnvironment.getApplication();
        shadowOf(mApp).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((VerificationEditView) login.findViewById(com.galnerex.login.R.id.username)).getEditTextView().setText("13800000001");
        ((VerificationEditView) login.findViewById(com.galnerex.login.R.id.password)).getEditTextView().setText("123456");
        login.findViewById(com.galnerex.login.R.id.bt_login).performClick();
        waitFor(login::isFinishing);
        // 登录后打开首页的启动记录不属于本测试
        while (shadowOf(mApp).getNextStartedActivity() != null) {
            ShadowLooper.idleMainLooper();
        }
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** J17：非 WiFi 确认下载；还有别的试卷未完成时重试对话框，重新考后下载并开始第一题，音频播放 */
    @Test
    public void startExamAfterRetryDialog() throws Exception {
        Activity home = openAnswerHome("bj01");
        String text = HostScreen.visibleText(home);
        assertTrue(text, text.contains("预计用时：30分钟") && text.contains("共4题")
                && text.contains("一、听对话，选择正确的答案（共4分）") && text.contains("共2道"));
        String q1 = TestPaperUtils.getLocalPath(mApp, mServer.baseUrl() + "/files/mockexam/q1.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(q1), new ShadowMediaPlayer.MediaInfo(1500, 0));

        home.findViewById(R.id.enter_start).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE, "下载");
        waitFor(() -> dialogText().contains("还有未完成的考试"));
        clickDialog(DialogInterface.BUTTON_POSITIVE, "重新考");

        Activity paper = followTestPaper(home);
        text = HostScreen.visibleText(paper);
        assertTrue(text, text.contains("第1/5题") && text.contains("What does the girl want to buy?")
                && text.contains("剩余时间 30:00"));
        assertTrue(new File(q1).isFile());
        ListeningChoiceView choices = (ListeningChoiceView) ((ViewGroup) paper.findViewById(R.id.test_paper_choices)).getChildAt(0);
        choices.getChildAt(2).performClick();
        assertEquals("B", choices.getCurrentItemEntity().answer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(HostScreen.visibleText(paper), HostScreen.visibleText(paper).contains("剩余时间 29:59"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(HostScreen.visibleText(paper), HostScreen.visibleText(paper).contains("重新播放"));
    }

    /** J18：WiFi 下直接发布，继续本试卷未完成的考试，从阅读原文（173）续做，前后翻题 */
    @Test
    public void resumeUnfinishedExam() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity home = openAnswerHome("bj02");
        assertTrue(HostScreen.visibleText(home).contains("未做完"));

        home.findViewById(R.id.enter_start).performClick();
        Activity paper = followTestPaper(home);
        String text = HostScreen.visibleText(paper);
        assertTrue(text, text.contains("第3/5题") && text.contains("Tom gets up at six every morning.")
                && text.matches("(?s).*剩余时间 (1\\d:\\d\\d|20:00).*"));

        paper.findViewById(R.id.test_paper_next).performClick();
        text = HostScreen.visibleText(paper);
        assertTrue(text, text.contains("第4/5题") && text.contains("What time does Tom get up?") && text.contains("At six"));
        paper.findViewById(R.id.test_paper_next).performClick();
        assertTrue(HostScreen.visibleText(paper).contains("How does Tom go to school?"));
        paper.findViewById(R.id.test_paper_previous).performClick();
        assertTrue(HostScreen.visibleText(paper).contains("第4/5题"));
    }

    private Activity openAnswerHome(String paperId) throws InterruptedException {
        Activity launcher = Robolectric.buildActivity(AppHomeActivity.class).setup().get();
        AnswerHomeActivity.start(launcher, paperId);
        Activity home = HostScreen.follow(launcher);
        waitFor(() -> HostScreen.visibleText(home).contains("中考英语"));
        return home;
    }

    private Activity followTestPaper(Activity home) throws InterruptedException {
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(TestPaperActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
        return HostScreen.follow(home);
    }

    private void clickDialog(int which, String expected) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText(), dialogText().contains(expected) || dialog.getButton(which).getText().toString().equals(expected));
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String dialogText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out; dialog: " + dialogText(), condition.getAsBoolean());
    }
}
