/*
 * Drives the dubbing history screen end to end under Robolectric, with the app talking to the
 * backend from HostScreen.startBackend. Each test logs in through the home screen and opens the
 * history list. openHistory then pages the list to the end, and open clicks a row, waits for the
 * exercise-record intent and returns the entity serialized into it. Tests share two things: the
 * backend started in setUp and the list of media player shadows filled by the create listener.
 * setWifi is called only after the list has loaded, so the WiFi prompt depends on the network
 * state when a row is clicked.
 */
package com.ixnevel.dubbing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.TextView;

import com.galnerex.backend.BackendServer;
import com.galnerex.ysd.AppHomeActivity;
import com.galnerex.ysd.AppLauncher.HostScreen;
import com.ixnevel.corelib.entity.dub.VideoDubbingInfoEntity;
import com.ixnevel.corelib.entity.dub.VideoDubrecordEntity;
import com.ixnevel.corelib.utils.FileSaveUtils;
import com.ixnevel.dubbing.adapter.DubbingHistoryAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 配音记录和练习记录：登录后从首页点「配音记录」，后端替身应答
 */
@RunWith(RobolectricTestRunner.class)
public class DubbingHistoryActivityTest {

    /**
     * Started fresh for every test in setUp and stopped in tearDown, so served data never carries
     * over between tests.
     */
    private BackendServer mServer;
    /**
     * Holds every media player shadow created during a test, added by the create listener and
     * never cleared, so lookups match on data source and playing state rather than on index.
     */
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mServer = HostScreen.startBackend();
        // Every source reports a 3600 ms duration with no preparation delay, so players can be
        // prepared without each downloaded file being registered individually.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600, 0));
        // Collects shadows so exerciseRecord can inspect players that are created deep inside the
        // record screen.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * 分页看完记录；WiFi 下第一次打开先下载两个文件，第二次直接用本地文件
     */
    @Test
    public void history() throws Exception {
        // With failOnce true the second page fails once, so the exact six-title list also shows
        // that paging recovered without losing or repeating rows.
        Activity history = openHistory(true);
        RecyclerView rows = history.findViewById(com.ixnevel.res.R.id.recycler_view);
        assertEquals("校园的一天,生日聚会,在超市,图书馆里,运动会,看医生", titles(rows));
        // Switched to WiFi after loading, so clicking a row downloads directly without the
        // non-WiFi confirmation.
        setWifi(history);

        // The first open downloads both files; their sizes must equal the served clip and the
        // served dub audio, and the composed file must be named ending in v01.mp3.
        VideoDubbingInfoEntity entity = open(history, rows, 0);
        assertEquals(new File("stubs/backend-data/files/dubbing/clip.mp4").length(), new File(entity.saveOrgPath).length());
        assertTrue(entity.saveComposePath.endsWith("v01.mp3"));
        assertEquals(new File("stubs/backend-data/files/history/dub.mp3").length(), new File(entity.saveComposePath).length());

        // Both files get an old timestamp before the second open; an unchanged timestamp
        // afterwards proves the files were reused rather than downloaded and rewritten.
        new File(entity.saveOrgPath).setLastModified(1_000_000L);
        new File(entity.saveComposePath).setLastModified(1_000_000L);
        open(history, rows, 0);
        assertEquals(1_000_000L, new File(entity.saveOrgPath).lastModified());
        assertEquals(1_000_000L, new File(entity.saveComposePath).lastModified());
    }

    /**
     * 不在 WiFi 下先询问；服务器没有配音音频时提示下载失败，两个文件都不留
     */
    @Test
    public void notWifiAsksFirstAndFailedDownloadLeavesNoFiles() throws Exception {
        Activity history = openHistory(false);
        RecyclerView rows = history.findViewById(com.ixnevel.res.R.id.recycler_view);
        // Position 5 is the last row, and with no WiFi set the click must raise a confirmation
        // AlertDialog before anything is downloaded.
        rows.findViewHolderForAdapterPosition(5).itemView.performClick();
        String ask = history.getString(com.ixnevel.res.R.string.string_not_wifi_content);
        HostScreen.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && HostScreen.dialogText().contains(ask), 30);
        // Nothing may exist in either directory before the user confirms; the same sum is checked
        // again after the failure.
        File dubbingDir = new File(FileSaveUtils.getOrgVideoPath(history, ""));
        File exerciseDir = new File(FileSaveUtils.getExercisePath(history, ""));
        assertEquals(0, dubbingDir.list().length + exerciseDir.list().length);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server has no dub audio for this record, so confirming ends in the failure toast and
        // no activity start, and the clip fetched first must not remain.
        HostScreen.waitFor(() -> "下载文件失败".equals(ShadowToast.getTextOfLatestToast()), 30);
        assertEquals(0, dubbingDir.list().length + exerciseDir.list().length);
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    /**
     * 练习记录播放静音的原视频和我的配音，列出每一句和它的得分
     */
    @Test
    public void exerciseRecord() throws Exception {
        Activity history = openHistory(false);
        RecyclerView rows = history.findViewById(com.ixnevel.res.R.id.recycler_view);
        setWifi(history);
        // Row 1 is opened and the started intent followed, so the record screen runs with the
        // files that were just downloaded.
        VideoDubbingInfoEntity entity = open(history, rows, 1);
        Activity record = HostScreen.follow(history);
        DataSource dub = DataSource.toDataSource(entity.saveComposePath);
        DataSource video = DataSource.toDataSource(entity.saveOrgPath);
        // Passes once one player is playing the composed dub and another is playing the original
        // video with its left volume at 0, which means the video is muted.
        HostScreen.waitFor(() -> mPlayers.stream().anyMatch(p -> p.isReallyPlaying() && dub.equals(p.getDataSource()))
                && mPlayers.stream().anyMatch(p -> p.isReallyPlaying() && video.equals(p.getDataSource()) && p.getLeftVolume() == 0), 30);

        // The visible text lists each sentence as its score, then the English line, then the
        // Chinese line, each followed by a newline.
        String text = HostScreen.visibleText(record);
        assertTrue(text, text.contains("生日聚会\n"));
        assertTrue(text, text.contains("71\nHappy birthday to you \n祝你生日快乐\n"));
        // 没有逐词得分的一句显示英语原文
        assertTrue(text, text.contains("55\nMake a wish\n许个愿吧\n"));
        // The sentence list uses ids from com.ixnevel.resource.R, a different R class than the
        // history list's com.ixnevel.res.R.
        RecyclerView sentences = record.findViewById(com.ixnevel.resource.R.id.recycler_view);
        // The index shows the sentence position over the sentence count, so "1/2" means first of
        // two.
        assertEquals("1/2", ((TextView) sentences.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.ixnevel.resource.R.id.index)).getText().toString());
        CharSequence words = ((TextView) sentences.findViewHolderForAdapterPosition(0).itemView
                .findViewById(com.ixnevel.resource.R.id.eng_text)).getText();
        // Four background spans on the first sentence's English text show that it is coloured from
        // per-word scores.
        assertEquals(4, ((Spanned) words).getSpans(0, words.length(), BackgroundColorSpan.class).length);
    }

    /**
     * 点第 position 条记录，等它打开练习记录，返回带过去的记录内容
     */
    private VideoDubbingInfoEntity open(Activity history, RecyclerView rows, int position) throws Exception {
        // Scrolling first is needed because findViewHolderForAdapterPosition returns null for rows
        // that have not been laid out.
        rows.scrollToPosition(position);
        HostScreen.waitFor(() -> rows.findViewHolderForAdapterPosition(position) != null, 30);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        // peek leaves the intent queued, so HostScreen.follow can still start the record screen
        // afterwards, as exerciseRecord does.
        HostScreen.waitFor(() -> shadowOf(history).peekNextStartedActivity() != null, 30);
        return (VideoDubbingInfoEntity) shadowOf(history).peekNextStartedActivity()
                .getSerializableExtra(ExerciseRecordActivity.FLAG_DUBBING_INFO);
    }

    /**
     * Replaces the active network on the ConnectivityManager shadow with a connected WiFi
     * NetworkInfo.
     */
    private static void setWifi(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Activity.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static String titles(RecyclerView rows) {
        List<String> out = new ArrayList<>();
        // Reads titles from the adapter's data rather than from views, so rows that were never
        // laid out still count.
        for (VideoDubrecordEntity data : ((DubbingHistoryAdapter) rows.getAdapter()).getData()) {
            out.add(data.title);
        }
        return String.join(",", out);
    }

    /**
     * 首页（未登录转到登录页）登录，再从首页点「配音记录」，滑到底加载完所有记录；failOnce 时第二页先失败一次
     */
    private Activity openHistory(boolean failOnce) throws Exception {
        // The home screen is started while logged out, and it moves on to the login page, which
        // follow opens.
        Activity login = HostScreen.follow(Robolectric.buildActivity(AppHomeActivity.class).setup().get());
        Activity home = HostScreen.logIn(login, "13800000001", "123456", 30).get();
        home.findViewById(com.galnerex.ysd.R.id.entry_dubbing_history).performClick();
        Activity history = HostScreen.follow(home);
        RecyclerView rows = history.findViewById(com.ixnevel.res.R.id.recycler_view);
        if (failOnce) {
            // Must be registered before the loop below scrolls, since scrolling is what requests
            // the second page.
            HostScreen.failLoadMore(rows);
        }
        // Each poll scrolls to the current last item to request the next page, and the loop stops
        // once the end-of-list text is shown.
        HostScreen.waitFor(() -> {
            rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
            return HostScreen.visibleText(history).contains("没有更多数据了");
        }, 30);
        return history;
    }
}
