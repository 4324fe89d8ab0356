/*
 * Records through EngineManager with Robolectric's microphone shadow fed a generated sine tone,
 * and compares the scores it produces. The engine is initialised once and its ready callback
 * awaited; then each recording installs a new audio source and starts the engine on the reference
 * text. It waits until one second of samples has been read, then stops and waits for a new result.
 * Listener callbacks append to shared lists, and every wait fails at once if an error has been
 * reported. The saved WAV must hold exactly the bytes the source produced.
 */
package com.ixnevel.dubbing.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.galnerex.ysd.AppLauncher.HostScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

/**
 * 录音评测：经 EngineManager 录下麦克风替身给出的声音，响亮的浊音得分高于静音，结果按词给分
 */
@RunWith(RobolectricTestRunner.class)
public class EngineManagerTest {

    /**
     * The details array is checked word by word against this text split on spaces, so the word
     * count must match.
     */
    private static final String REF_TEXT = "Nice to meet you";

    private final List<JSONObject> mResults = new ArrayList<>();
    private final List<String> mErrors = new ArrayList<>();
    /**
     * Set by the ready callback; start is only called after it becomes true.
     */
    private boolean mReady;

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void loudVoiceScoresHigherThanSilence() throws Exception {
        // A bare activity serves as the context; no app screen is involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Ends with a slash, because file names are appended directly to it.
        String recordDir = activity.getFilesDir().getPath() + "/record/";

        EngineManager manager = new EngineManager(activity);
        manager.addListener(new EngineManager.EngineListener() {
            @Override
            public void OnError(String code, String message) {
                mErrors.add(code + " " + message);
            }

            @Override
            public void OnResult(JSONObject json) {
                mResults.add(json);
            }

            @Override
            public void OnReadyCompelete() {
                mReady = true;
            }
        });
        manager.init();
        waitFor(() -> mReady);

        // Amplitude 12000 gives a loud tone; 0 gives all-zero samples.
        JSONObject loud = record(manager, recordDir, 12000);
        JSONObject silent = record(manager, recordDir, 0);

        int loudOverall = loud.getJSONObject("result").getInt("overall");
        int silentOverall = silent.getJSONObject("result").getInt("overall");
        assertTrue("loud " + loudOverall + " silent " + silentOverall, loudOverall > silentOverall);
        assertTrue("loud " + loudOverall, loudOverall >= 80);
        // Silence must score exactly zero, not just lower than the loud take.
        assertEquals(0, silentOverall);

        JSONArray details = loud.getJSONObject("result").getJSONArray("details");
        String[] words = REF_TEXT.split(" ");
        assertEquals(words.length, details.length());
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i], details.getJSONObject(i).getString("char"));
            assertTrue(details.getJSONObject(i).has("score"));
        }
    }

    /**
     * 用振幅为 amplitude 的 220 Hz 正弦（0 为静音）作麦克风输入，录够 1 秒后停止，返回评测结果
     */
    private JSONObject record(EngineManager manager, String recordDir, int amplitude) throws InterruptedException {
        AtomicLong samples = new AtomicLong();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Writes 16-bit little-endian samples, low byte first. An odd trailing byte is
                // left unwritten, and the counter runs on across reads, so the sine stays
                // continuous.
                for (int i = 0; i + 1 < sizeInBytes; i += 2) {
                    long n = samples.getAndIncrement();
                    // At 16000 samples per second, one 220 Hz period is about 72.7 samples.
                    short v = (short) (amplitude * Math.sin(2 * Math.PI * 220 * n / 16000));
                    audioData[offsetInBytes + i] = (byte) v;
                    audioData[offsetInBytes + i + 1] = (byte) (v >> 8);
                }
                // 与真实麦克风一样按实时速度给数据：16 kHz 16 位单声道每毫秒 32 字节
                try {
                    // A 3200-byte read sleeps 100 ms, so data arrives at the rate a real
                    // microphone gives it.
                    Thread.sleep(sizeInBytes / 32);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored, so the engine's thread can still see it.
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        // The count is taken before start, so the later wait detects a result produced after this
        // call.
        int before = mResults.size();
        manager.start(REF_TEXT, "en.sent.score", recordDir);
        // 16000 samples is one second at 16 kHz.
        waitFor(() -> samples.get() >= 16000);
        manager.stop();
        waitFor(() -> mResults.size() > before);
        // The newest result is the one this recording produced.
        JSONObject result = mResults.get(mResults.size() - 1);
        // 录音保存在录音目录下，以 tokenId 为名，内容为麦克风给出的全部数据
        File wav = new File(recordDir + result.optString("tokenId") + ".wav");
        // The file is a 44-byte WAV header plus 2 bytes per sample read. For example, exactly
        // 16000 samples would give 32044 bytes; any reads made before the stop took effect count
        // as well.
        assertEquals(wav.getPath(), 44 + 2 * samples.get(), wav.length());
        return result;
    }

    /**
     * 等 check 成立，最多 10 秒；等待中不能有评测错误
     */
    private void waitFor(BooleanSupplier check) throws InterruptedException {
        // Errors are checked on every round, so an engine error fails the test at once instead of
        // running into the ten-second timeout.
        HostScreen.waitFor(() -> {
            if (check.getAsBoolean()) {
                return true;
            }
            assertTrue("errors: " + mErrors, mErrors.isEmpty());
            return false;
        }, 10);
    }
}
