/*
 * Records the microphone as 16 kHz mono 16-bit PCM on a background thread, writing to a file and
 * passing each chunk to a data callback. start opens AudioRecord and the file, sets the shared
 * recording flag, fires the start callback and launches recordLoop. stop and clean clear that flag
 * and wait up to two seconds. On exit the loop releases the device, fills in the WAV header, sends
 * an error or a final empty chunk tagged 102 or 103, then fires the stop callback.
 */
package com.xs.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.a.AudioType;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 流式录音：用 AudioRecord 录 16 kHz 单声道 16 位 PCM，边录边写文件（WAV 或 PCM），
 * 并在录音线程上把每段数据交给 AudioDataCallback
 */
public class StreamAudioRecorder {
    private static final String TAG = "StreamAudioRecorder";
    private static final int SAMPLE_RATE = 16000;
    private static final int WAV_HEADER_SIZE = 44;
    /**
     * 数据结束标记：0 还有数据，102 取消评测，103 结束评测
     */
    private static final int FLAG_DATA = 0;
    public static final int FLAG_CANCEL = 102;
    public static final int FLAG_STOP = 103;

    private static final StreamAudioRecorder INSTANCE = new StreamAudioRecorder();

    /**
     * Shared with the loop and passed to every data callback; clearing it from any thread ends the
     * loop after its current read.
     */
    private final AtomicBoolean mIsRecording = new AtomicBoolean(false);
    /**
     * The loop reads this only after it exits, to choose 102 over 103 for its final chunk.
     */
    private volatile boolean mCancel;
    /**
     * Copied into the loop at start, so changing it while recording only affects the next
     * recording.
     */
    private AudioType mAudioType = AudioType.WAV;
    private Thread mRecordThread;

    public interface AudioStartCompeletedCallback {
        void onAudioStartCompeleted();
    }

    public interface AudioStopCompletedCallback {
        void onAudioStopCompeleted();
    }

    public interface AudioDataCallback {
        /**
         * Called on the recording thread. data is a fresh copy of exactly dataLen bytes, and the
         * last call has an empty array and flag 102 or 103.
         */
        void onAudioData(byte[] data, int dataLen, AtomicBoolean isRecording, int isEndFlag);

        void onError(int code);
    }

    private StreamAudioRecorder() {
    }

    public static StreamAudioRecorder getInstance() {
        return INSTANCE;
    }

    public void setAudioType(AudioType audioType) {
        mAudioType = audioType;
    }

    /**
     * 开始录音到 path
     *
     * @return 0 成功；-1 正在录音，-2 无法取得缓冲大小，-3 录音设备初始化失败（如无权限），-4 无法写文件，-5 无法开始录音
     */
    public synchronized int start(String path, AudioStartCompeletedCallback startCallback,
                                  AudioStopCompletedCallback stopCallback, AudioDataCallback dataCallback) {
        if (mIsRecording.get()) {
            return -1;
        }
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (minSize <= 0) {
            return -2;
        }
        // 每次读 100 ms
        int readSize = Math.max(minSize, SAMPLE_RATE * 2 / 10);
        AudioRecord record;
        try {
            // The device buffer holds two reads. For example, when the minimum size is below 3200
            // bytes, each read is 3200 bytes and the buffer is 6400.
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, readSize * 2);
        } catch (IllegalArgumentException | SecurityException e) {
            Log.e(TAG, "AudioRecord init failed", e);
            return -3;
        }
        // The constructor can return without throwing and still not be initialized, which gives -3
        // as documented; the record must then be released.
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            return -3;
        }
        RandomAccessFile out;
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            // Truncates an earlier recording at the same path, because mode "rw" keeps existing
            // bytes. For WAV, 44 zero bytes then reserve the header.
            out.setLength(0);
            if (mAudioType == AudioType.WAV) {
                out.write(new byte[WAV_HEADER_SIZE]);
            }
        } catch (IOException e) {
            Log.e(TAG, "open " + path + " failed", e);
            record.release();
            return -4;
        }
        record.startRecording();
        // The recording state is checked because startRecording does not report failure through
        // its return value. Both resources opened above are closed on failure.
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            record.release();
            closeQuietly(out);
            return -5;
        }
        // Reset before the flag goes true, so a clean from an earlier session cannot mark this one
        // as cancelled.
        mCancel = false;
        mIsRecording.set(true);
        startCallback.onAudioStartCompeleted();
        final AudioType audioType = mAudioType;
        mRecordThread = new Thread(() -> recordLoop(record, out, audioType, readSize, stopCallback, dataCallback), TAG);
        mRecordThread.start();
        return 0;
    }

    /**
     * 停止录音，录音线程随后发出结束标记（103）
     */
    public int stop() {
        return finish(false);
    }

    /**
     * 取消录音，录音线程随后发出取消标记（102）
     */
    public int clean() {
        return finish(true);
    }

    private synchronized int finish(boolean cancel) {
        Thread thread = mRecordThread;
        if (thread == null) {
            return 0;
        }
        // mCancel is written before the flag is cleared, so the loop sees the right value once it
        // observes the flag as false.
        mCancel = cancel;
        mIsRecording.set(false);
        try {
            // 等录音线程写完文件
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mRecordThread = null;
        // -1 means the loop was still running after two seconds; the thread field is cleared
        // either way.
        return thread.isAlive() ? -1 : 0;
    }

    private void recordLoop(AudioRecord record, RandomAccessFile out, AudioType audioType, int readSize,
                            AudioStopCompletedCallback stopCallback, AudioDataCallback dataCallback) {
        byte[] buffer = new byte[readSize];
        long dataSize = 0;
        int errorCode = 0;
        try {
            // A stop that arrives during a blocking read still lets that chunk be written and
            // delivered before the loop exits.
            while (mIsRecording.get()) {
                int read = record.read(buffer, 0, buffer.length);
                // A negative result is an AudioRecord error code. It ends the loop and is reported
                // through onError instead of the final chunk, as is -4 for a write failure.
                if (read < 0) {
                    errorCode = read;
                    break;
                }
                if (read == 0) {
                    continue;
                }
                out.write(buffer, 0, read);
                dataSize += read;
                // The buffer is reused by the next read, so the callback gets a copy trimmed to
                // read bytes.
                dataCallback.onAudioData(Arrays.copyOf(buffer, read), read, mIsRecording, FLAG_DATA);
            }
        } catch (IOException e) {
            Log.e(TAG, "write record file failed", e);
            errorCode = -4;
        } finally {
            // Also runs on error exits, so a new start is accepted once the loop is over.
            mIsRecording.set(false);
            record.stop();
            record.release();
            try {
                if (audioType == AudioType.WAV) {
                    // Overwrites the placeholder in place. For example, 10 s of audio gives
                    // dataSize 320000 and a RIFF size of 320036.
                    out.seek(0);
                    out.write(wavHeader(dataSize));
                }
            } catch (IOException e) {
                Log.e(TAG, "write wav header failed", e);
            }
            closeQuietly(out);
        }
        if (errorCode != 0) {
            dataCallback.onError(errorCode);
        } else {
            dataCallback.onAudioData(new byte[0], 0, mIsRecording, mCancel ? FLAG_CANCEL : FLAG_STOP);
        }
        // Fires last, after the file is closed and the final data or error callback has run.
        stopCallback.onAudioStopCompeleted();
    }

    /**
     * Builds the 44-byte little-endian header for mono 16-bit PCM; the RIFF size counts everything
     * after its first 8 bytes, which is 36 + dataSize.
     */
    private static byte[] wavHeader(long dataSize) {
        int byteRate = SAMPLE_RATE * 2;
        byte[] h = new byte[WAV_HEADER_SIZE];
        putAscii(h, 0, "RIFF");
        putInt(h, 4, (int) (dataSize + 36));
        putAscii(h, 8, "WAVE");
        putAscii(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);          // PCM
        putShort(h, 22, 1);          // 单声道
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        putShort(h, 32, 2);          // 每帧字节数
        putShort(h, 34, 16);         // 位深
        putAscii(h, 36, "data");
        putInt(h, 40, (int) dataSize);
        return h;
    }

    private static void putAscii(byte[] b, int off, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[off + i] = (byte) s.charAt(i);
        }
    }

    /**
     * Lowest byte first: for example, 16000 (0x3E80) is stored as 80 3E 00 00.
     */
    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
        b[off + 2] = (byte) (v >> 16);
        b[off + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    private static void closeQuietly(RandomAccessFile file) {
        try {
            file.close();
        } catch (IOException ignored) {
        }
    }
}
