package com.ixnevel.dubbing.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galnerex.backend.BackendServer;
import com.galnerex.data.store.AppSettings;
import com.galnerex.ysd.AppHomeActivity;
import com.galnerex.ysd.AppLauncher.HostScreen;
import com.ixnevel.corelib.entity.data.DubbingVideoData;
import com.ixnevel.corelib.entity.dub.VideoDubbingEntity;
import com.ixnevel.dubbing.adapter.DubbingAdapter;
import com.ixnevel.dubbing.adapter.DubbingVideoAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

/**
 * 配音：登录后从首页点「配音」，后端替身应答，麦克风替身给出声音
 */
@RunWith(RobolectricTestRunner.class)
public class DubbingActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = HostScreen.startBackend();
    }

    @After
    public void tearDown() {
        // The audio source is a static shadow setting, so it is cleared so that a later test does
        // not read this one's generator.
        mServer.stop();
        ShadowAudioRecord.clearSource();
    }

    /**
     * 列表分页加载，按学段、分类筛选；非会员点会员视频走会员路由（找不到时回调 VIP 回调）
     */
    @Test
    public void videoList() throws Exception {
        // Logs in and opens the list, whose first page loads in the background.
        Activity list = openList();
        RecyclerView videos = list.findViewById(com.ixnevel.corelib.R.id.recycler_view);
        // 第二页加载失败后重试，仍从第二页接着加载
        HostScreen.failLoadMore(videos);
        // 滑到底部加载下一页，直到没有更多
        HostScreen.waitFor(() -> {
            // Each round scrolls to the last adapter item to trigger the next page, until the end
            // footer text becomes visible.
            videos.scrollToPosition(videos.getAdapter().getItemCount() - 1);
            return HostScreen.visibleText(list).contains("没有更多数据了");
        }, 60);
        // Six titles in total show that the retried second page continued where paging left off,
        // with nothing lost or repeated.
        assertEquals("校园的一天,生日聚会,图书馆里,在超市,运动会,看医生", titles(videos));

        // 点开筛选、点列表外关闭，再点同一个按钮又打开
        list.findViewById(com.ixnevel.res.R.id.left_btn).performClick();
        // The filter popup is taken from the application shadow, which records the latest popup
        // window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A click on the content view outside the list closes the popup; clicking the same button
        // again reopens the same window.
        popup.getContentView().performClick();
        assertFalse(popup.isShowing());
        list.findViewById(com.ixnevel.res.R.id.left_btn).performClick();
        assertTrue(popup.isShowing());
        popup.getContentView().performClick();

        // The stage filter narrows the list to three titles; the category filter applied on top
        // narrows it to two.
        pick(list, com.ixnevel.res.R.id.left_btn, "初中");
        HostScreen.waitFor(() -> titles(videos).equals("在超市,运动会,看医生"), 60);
        pick(list, com.ixnevel.res.R.id.right_btn, "生活");
        HostScreen.waitFor(() -> titles(videos).equals("在超市,看医生"), 60);
        // The two buttons then show the chosen labels, in that order.
        assertTrue(HostScreen.visibleText(list).contains("初中\n生活\n"));

        // A one-element array lets the callback lambda set a flag that the test can read.
        boolean[] vip = {false};
        AppSettings.getInstance().setVipCallback(() -> vip[0] = true);
        // Position 1 after filtering is a members-only video. A non-member tap must run the VIP
        // callback and start no activity.
        videos.findViewHolderForAdapterPosition(1).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(vip[0]);
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /**
     * 免费视频的详情取到配音数据，下载原视频后进入配音
     */
    @Test
    public void infoAndDownload() throws Exception {
        // The entity is the extra that the dubbing screen was started with.
        Activity dubbing = openDubbingList().get();
        VideoDubbingEntity entity = dubbing.getIntent().getParcelableExtra(DubbingListActivity.FLAG_VIDEO_DUBBING);
        assertEquals("v01", entity.videoKey);
        assertEquals(2, entity.videoSubtitleList.size());
        assertEquals(new File("stubs/backend-data/files/dubbing/clip.mp4").length(), new File(entity.saveOrgPath).length());
    }

    /**
     * 逐句录音评测（得分来自麦克风的声音），放我的录音，合成配音；有成绩时退出要确认
     */
    @Test
    public void dubEverySentence() throws Exception {
        // Every media player reports a 10000 ms duration with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Keeps the shadow of every player created, to find the one that plays the recording.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the tone stays continuous from one buffer to the
            // next.
            private long mSample;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
                for (int i = 0; i + 1 < size; i += 2) {
                    short v = (short) (12000 * Math.sin(2 * Math.PI * 220 * mSample++ / 16000));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                // 与真实麦克风一样按实时速度给数据：16 kHz 16 位单声道每毫秒 32 字节
                LockSupport.parkNanos(size / 32 * 1_000_000L);
                return size;
            }
        });
        Activity dubbing = openDubbingList().get();
        RecyclerView rows = dubbing.findViewById(com.ixnevel.corelib.R.id.recycler_view);
        VideoDubbingEntity entity = dubbing.getIntent().getParcelableExtra(DubbingListActivity.FLAG_VIDEO_DUBBING);
        // Rows 0 and 1 are the two subtitle sentences of the entity.
        for (int i = 0; i < 2; i++) {
            int row = i;
            // Tapping a row selects it, which is needed before its record button responds.
            rows.findViewHolderForAdapterPosition(row).itemView.performClick();
            ShadowLooper.idleMainLooper();
            rowView(rows, row, com.ixnevel.resource.R.id.btn_record_play).performClick();
            // The overall score is shown only once evaluation has finished.
            HostScreen.waitFor(() -> rowView(rows, row, com.ixnevel.resource.R.id.overall).getVisibility() == View.VISIBLE, 60);
            int score = Integer.parseInt(((TextView) rowView(rows, row, com.ixnevel.resource.R.id.overall)).getText().toString());
            assertTrue("score " + score, score >= 80);
            CharSequence words = ((TextView) rowView(rows, row, com.ixnevel.resource.R.id.eng_text)).getText();
            // Evaluated words are highlighted with background color spans in the English text.
            assertTrue(((Spanned) words).getSpans(0, words.length(), BackgroundColorSpan.class).length > 0);
        }
        // 我的配音：放刚录下的录音
        rowView(rows, 1, com.ixnevel.resource.R.id.btn_my_play).performClick();
        // The recording is matched by the full recording path that the adapter stored on row 1.
        DataSource recording = DataSource.toDataSource(((DubbingAdapter) rows.getAdapter()).getData().get(1).dubbingPathAll);
        // Any created player that is actually playing with that data source counts.
        HostScreen.waitFor(() -> players.stream().anyMatch(p -> p.isReallyPlaying() && recording.equals(p.getDataSource())), 60);

        // Scrolls to position 2, past both sentence rows, before the go button is looked up.
        rows.scrollToPosition(2);
        ShadowLooper.idleMainLooper();
        View go = dubbing.findViewById(com.ixnevel.dubbing.R.id.go_dubbing);
        assertTrue(go.isEnabled());
        go.performClick();
        // The dialog shows the compose result; its text must contain the 1/2 line.
        HostScreen.waitFor(() -> HostScreen.dialogText().contains("我的配音"), 60);
        assertTrue(HostScreen.dialogText(), HostScreen.dialogText().contains("我的配音\n1/2\n"));
        File dry = new File(entity.saveToDrySoundPath);
        // 两段约 2 秒的录音放在 0.264 秒和 2.864 秒处：16 kHz 16 位单声道
        assertTrue(dry.length() > 44 + (2864 + 1000) * 32);
        assertTrue(new File(entity.saveComposePath).isFile());
        ShadowDialog.getLatestDialog().dismiss();

        // With scores recorded, back asks for confirmation instead of leaving.
        dubbing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(HostScreen.dialogText().contains("配音尚未完成，现在退出将无法保存成绩。"));
    }

    /**
     * 录音中点视频上的返回（还没有成绩，直接关闭）：关闭后到点的计时器不再停引擎、弹窗
     */
    @Test
    public void backWhileRecording() throws Exception {
        // Players report a 10-second duration, as in the full dubbing test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ActivityController<?> controller = openDubbingList();
        Activity dubbing = controller.get();
        RecyclerView rows = dubbing.findViewById(com.ixnevel.corelib.R.id.recycler_view);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        rowView(rows, 0, com.ixnevel.resource.R.id.btn_record_play).performClick();
        ShadowLooper.idleMainLooper();
        ViewGroup video = dubbing.findViewById(com.ixnevel.dubbing.R.id.video_view);
        // The last child of the video view is the back control drawn over the video.
        video.getChildAt(video.getChildCount() - 1).performClick();
        assertTrue(dubbing.isFinishing());
        // Runs the rest of the lifecycle, so that cleanup on destroy has happened before the timer
        // would fire.
        controller.pause().stop().destroy();
        // The dialog shown before the wait; if the same object is still the latest after the wait,
        // no new dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        // 这一句 2 秒，录音计时器到点之后
        Thread.sleep(3000);
        ShadowLooper.idleMainLooper();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    private static View rowView(RecyclerView rows, int position, int id) {
        // The row must be bound on screen; findViewHolderForAdapterPosition returns null for
        // unbound rows.
        return rows.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String titles(RecyclerView videos) {
        List<String> out = new ArrayList<>();
        // Joins titles in adapter data order, which is independent of what is scrolled into view.
        for (DubbingVideoData data : ((DubbingVideoAdapter) videos.getAdapter()).getData()) {
            out.add(data.title);
        }
        return String.join(",", out);
    }

    /**
     * 点筛选按钮，在弹出的列表里点 name 那一项
     */
    private void pick(Activity list, int buttonId, String name) throws Exception {
        list.findViewById(buttonId).performClick();
        // The popup that the button just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView items = popup.getContentView().findViewById(com.example.ui.R.id.recycler_list_view);
        // The filter items load in the background, so the wait lasts until the named item is laid
        // out.
        HostScreen.waitFor(() -> find(items, name) != null, 60);
        find(items, name).performClick();
        // Idled after the click, so the filter change is applied before the caller's wait begins.
        ShadowLooper.idleMainLooper();
    }

    private static View find(RecyclerView items, String name) {
        // Only laid-out children are searched; returns null when no child shows exactly that
        // title.
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView title = items.getChildAt(i).findViewById(com.example.ui.R.id.title);
            if (title != null && name.contentEquals(title.getText())) {
                return items.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * 首页（未登录转到登录页）登录，再从首页点「配音」
     */
    private Activity openList() throws Exception {
        // Home, while logged out, opens the login screen, which is then used to log in.
        Activity login = HostScreen.follow(Robolectric.buildActivity(AppHomeActivity.class).setup().get());
        // Allows up to 60 seconds for the login to finish.
        Activity home = HostScreen.logIn(login, "13800000001", "123456", 60).get();
        home.findViewById(com.galnerex.ysd.R.id.entry_dubbing).performClick();
        return HostScreen.follow(home);
    }

    /**
     * 列表里点第一个（免费）视频，详情页取到数据后点「开始配音」，下载完进入配音页
     */
    private ActivityController<?> openDubbingList() throws Exception {
        Activity list = openList();
        RecyclerView videos = list.findViewById(com.ixnevel.corelib.R.id.recycler_view);
        // Waits until the first row is bound and the first page, which starts with the free video,
        // has loaded.
        HostScreen.waitFor(() -> videos.findViewHolderForAdapterPosition(0) != null && titles(videos).startsWith("校园的一天"), 60);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity info = HostScreen.follow(list);
        // 详情页打开时要麦克风权限（系统的权限对话框），用户允许
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(info).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(info).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Granting in the shadow alone does not notify the screen, so its permission callback is
        // invoked by hand with the granted result.
        info.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        View start = info.findViewById(com.ixnevel.dubbing.R.id.start_dubbing);
        // Start is enabled only after details have loaded and the title is on screen.
        HostScreen.waitFor(() -> start.isEnabled() && HostScreen.visibleText(info).contains("校园的一天"), 60);
        start.performClick();
        // peek leaves the intent in place, so the following get still returns it to build the
        // dubbing screen.
        HostScreen.waitFor(() -> shadowOf(info).peekNextStartedActivity() != null, 60);
        return Robolectric.buildActivity(DubbingListActivity.class, shadowOf(info).getNextStartedActivity()).setup();
    }
}
