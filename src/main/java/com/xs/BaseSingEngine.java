/*
 * Drives a speech-scoring session through the native SSound library. newEngine builds mNewCfg
 * (cloud settings, unpacked offline resource paths, optional VAD) and keeps the native engine
 * handle in mEngineState. start then adds to mStartCfg, opens a native session and runs
 * StreamAudioRecorder, whose audio chunks pass through playR and ssoundFeed into the engine until
 * an end flag stops or cancels the session. Recorder callbacks and native stop, cancel and delete
 * all run as tasks on one single-thread executor, in the order they are queued. Native JSON goes
 * to the abstract ssoundCallBack, and failures reach the ResultListener and OnEndCallback as a
 * code and message through buildEndResult. Callers set the listener and both config objects before
 * calling newEngine and start, because those paths read them directly.
 */
package com.xs;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.a.AudioType;
import com.a.CoreType;
import com.a.OffLineType;
import com.a.ProvideType;
import com.a.ResultEntity;
import com.tt.SSound;
import com.xs.impl.OnEndCallback;
import com.xs.record.StreamAudioPlayer;
import com.xs.record.StreamAudioRecorder;
import com.xs.res.NativeResource;
import com.xs.utils.AiUtil;
import com.xs.utils.AuthorityUtils;
import com.xs.utils.LocalLog;
import com.xs.utils.NetWorkUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSingEngine {
    protected static final String TAG = "BaseSingEngine";
    /**
     * Minimum free space, 30 * 1024 * 1024 = 31,457,280, that buildNativePath compares with
     * AiUtil.getSDAvailableSize() before unpacking offline resources. When less is available, the
     * native section is left empty and a -2 end result is sent.
     */
    private static final long SD_AVAILABLE_SIZE = 30 * 1024 * 1024;
    /**
     * Guards start against a second session. It is set true on the executor once the recorder
     * reports that it started, and cleared by the stop-completed callback, or by a recorder error
     * when an AudioErrorCallback is set.
     */
    private boolean mIsRecording = false;

    /**
     * Events raised by this class: onBegin, onReady, onRecordStop, onRecordLengthOut and
     * onPlayCompeleted. onRecordingBuffer gets each chunk just before it is fed, and onEnd carries
     * error codes. onResult, onUpdateVolume and the two VAD timeouts are not called by this
     * class's own code.
     */
    public interface ResultListener {
        void onBegin();

        void onRecordingBuffer(byte[] data, int size);

        /**
         * Still called by both buildEndResult overloads, alongside OnEndCallback, which receives a
         * full ResultEntity.
         */
        @Deprecated
        void onEnd(int code, String msg);

        void onResult(JSONObject output);

        void onRecordStop();

        void onReady();

        void onFrontVadTimeOut();

        void onBackVadTimeOut();

        void onUpdateVolume(int volume);

        void onRecordLengthOut();

        void onPlayCompeleted();
    }


    /**
     * The start time is set when the recorder reports it started. The stop time is updated on
     * every cloud chunk in playR, and their difference is the elapsed recording time checked
     * against per-core limits.
     */
    protected long mStartRecordTimeStamp;
    protected long mStopRecordTimeStamp;

    /**
     * Set by setServerType. buildEngineJson reads it to choose the init sections,
     * selectServerTypeWhenAuto resolves it per session, and buildStartJson copies its value into
     * coreProvideType.
     */
    protected ProvideType mCoreProvideTypeEnum = ProvideType.CLOUD;

    /**
     * Public string-valued enum of provide types; the code in this class uses ProvideType instead.
     */
    public enum coreProvideType {
        CLOUD("cloud"),
        NATIVE("native"),
        AUTO("auto");

        private String value;

        coreProvideType(String value) {
            setValue(value);
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Holds two core names that also appear as keys in the native resource map; playR compares
     * against CoreType, not this enum.
     */
    public enum coreType {
        enWord("en.word.score"),
        enSent("en.sent.score");
        private String value;

        coreType(String value) {
            setValue(value);
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    protected AudioType mAudioType = AudioType.WAV;
    protected OffLineType mOffLineEnum = OffLineType.SOURCE_EN; // 默认英文资源
    protected ResultListener mResultListener;
    protected AudioErrorCallback mAudioErrorCallback;
    protected Context mContext;
    protected ExecutorService mExecutorService;
    protected StreamAudioRecorder mStreamAudioRecorder = null;
    protected StreamAudioPlayer mStreamAudioPlayer = null;
    /**
     * Engine init config given through setNewCfg, for example the result of buildInitJson.
     * newEngine adds cloud, native and vad sections to this same object before passing its string
     * form to ssound_new.
     */
    protected JSONObject mNewCfg = null;
    /**
     * Session config given through setStartCfg, for example the result of buildStartJson. start
     * adds vad and, under AUTO, coreProvideType to it, and playR reads request.coreType from it.
     */
    protected JSONObject mStartCfg = null;
    /**
     * Unpacks the offline resource zip; the path it returns becomes mLocalResourcePath.
     */
    protected ZipMD5Manager mZipMD5Manager;
    protected String mServerAPI = "wss://api.cloud.ssapi.cn";
    /**
     * Directory of the unpacked offline resource. It is reused across newEngine calls unless
     * mNeedCheckResource forces a fresh unpack.
     */
    protected String mLocalResourcePath = null;
    /**
     * Optional zip supplied by the caller. buildNativePath sets it to an empty string when its
     * unpack callback fires, so later builds use the bundled zip.
     */
    protected String mUserNativeZipPath = null;
    /**
     * VAD resource path, cached under the same mNeedCheckResource rule as the offline resource.
     */
    protected String mAvdLocalPath = null;
    protected boolean mUseVad = false;
    protected boolean mNeedCheckResource = false;
    /**
     * Native engine handle from ssound_new, and 0 means no engine. Every SSound call in this class
     * passes it.
     */
    protected long mEngineState = 0L;
    /**
     * Front and back VAD times, both 2000 by default. They reach the engine only through
     * buildAvdInitJson during newEngine.
     */
    protected long mFrontVadTime = 2000L;
    protected long mBackVadTime = 2000L;
    /**
     * Copied into logEnable and logLevel by buildInitJson, so both must be set before that call.
     */
    protected long mLogEnable = 1L;
    protected long mLogLevel = 3L;
    /**
     * Sent as the cloud serverTimeout, next to a fixed connectTimeout of 20.
     */
    protected long mDefaultServerTimeout = 60L;

    /**
     * Set for each session by selectServerTypeWhenAuto to the resolved cloud or native value. Only
     * the cloud value turns on the length checks in playR.
     */
    protected String mResultTag; // 传入服务器类型，用返回成绩使用
    protected OnEndCallback mOnEndCallback;
    /**
     * Opens a native session with mStartCfg and fills buff, the id buffer, whose trimmed text
     * start uses as the record file name. JSON messages from the native callback are passed to
     * ssoundCallBack; empty ones are logged first and still passed on, and other message types are
     * ignored. A non-zero start queues stop() for the recorder, an exception yields -1, and
     * callers go on only when the result is 0.
     */
    private int SSoundStart(byte[] buff) {
        Log.w(TAG, "SSoundStart");
        int result = 0;
        try {
            log_thread("ssound_ssound_start_test", Thread.currentThread().getId());
            result = SSound.ssound_start(mEngineState, mStartCfg.toString(), buff, new SSound.ssound_callback() {
                @Override
                public int run(byte[] id, int infoTag, byte[] info, int info_len) {
                    log_thread("ssound_ssound_start", Thread.currentThread().getId());
                    if (infoTag == SSound.SSOUND_MESSAGE_TYPE_JSON) {
                        // Decoded with the platform default charset and trimmed of surrounding
                        // whitespace.
                        String str = new String(info, 0, info_len).trim();
                        if (str.isEmpty()) {
                            SSound.ssound_log(mEngineState, " empty result：" + str);
                        }
                        ssoundCallBack(str);
                        return 0;
                    } else {
                        return 0;
                    }
                }
            }, mContext);

            // A failed native start queues a recorder stop. The non-zero code is still returned,
            // so start does not run the recorder.
            if (result != 0) {
                stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * @param stopFlag 101 stops the native session after feeding, 102 cancels it
     */
    private void ssoundFeed(final byte[] buff, final int len, final int stopFlag) {
        // The feed runs as an executor task: the chunk goes to onRecordingBuffer first, then into
        // the engine, and a failed feed queues a recorder stop. Any stop or cancel chosen by the
        // flag is queued after this task, so it runs after the chunk has been fed.
        Log.w(TAG, "ssoundFeed");
        Log.w("ssoundFeed", "end flag: " + stopFlag);
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                mResultListener.onRecordingBuffer(buff, len);
                if (SSound.ssound_feed(mEngineState, buff, len) != 0) {
                    stop();
                }
                log_thread("ssound_feed", Thread.currentThread().getId());
                // The end flag is handled only after the chunk is fed, so the last buffer reaches
                // the engine before ssound_stop or ssound_cancel.
                switch (stopFlag) {
                    case 101:
                        stopNative();
                        break;
                    case StreamAudioRecorder.FLAG_CANCEL:
                        cancelNative();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Subclasses turn each trimmed JSON string from the native session into results.
     */
    protected abstract void ssoundCallBack(String buff);

    /**
     * Starts one recording session. It returns 70012 while a previous recording is marked active,
     * and 70006 without RECORD_AUDIO permission; otherwise all setup runs on the executor. Order
     * matters there: vad and provide type go into mStartCfg before SSoundStart sends it, and the
     * native session starts before the recorder so that chunks have a session to feed.
     */
    public void start() {
        Log.w(TAG, "start");
        if (mIsRecording) {// recording still in progress
            buildEndResult(70012, "Please try again later.");
            return;
        }
        String permission = Manifest.permission.RECORD_AUDIO;
        if (!AuthorityUtils.permissionChecks(mContext, permission)) {
            if (mResultListener != null) {
                buildEndResult(70006, "no record authority");
            }
            return;
        }
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The recorder is a shared instance, and it gets this engine's audio type on
                    // every start.
                    mStreamAudioRecorder = StreamAudioRecorder.getInstance();
                    mStreamAudioRecorder.setAudioType(mAudioType);
                    buildAvdStartJson();
                    selectServerTypeWhenAuto();
                    log("StartCfg" + mStartCfg.toString());
                    // 64-byte buffer passed to the native start; its trimmed text names the record
                    // file.
                    byte[] id = new byte[64];
                    if (SSoundStart(id) == 0) {
                        // If mAudioPath contains .wav or .pcm, it is used as the file itself.
                        // Otherwise it is treated as a directory, and the file becomes that
                        // directory plus the session id plus mAudioType.getType() as the
                        // extension.
                        final String recordPath = ((mAudioPath.contains(".wav") || mAudioPath.contains(".pcm")) ? mAudioPath
                                : getRecordFilePath(new String(id).trim()));
                        // Kept so that playback() and getWavPath() refer to the latest recording.
                        mLastRecordPath = recordPath;
                        if (mStreamAudioRecorder.start(recordPath, new StreamAudioRecorder.AudioStartCompeletedCallback() {
                            @Override
                            public void onAudioStartCompeleted() {
                                // The flag and the start time are set in a later executor task,
                                // not inside the recorder callback itself.
                                mExecutorService.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIsRecording = true;
                                        mStartRecordTimeStamp = System.currentTimeMillis();
                                    }
                                });

                            }
                        }, new StreamAudioRecorder.AudioStopCompletedCallback() {
                            @Override
                            public void onAudioStopCompeleted() {
                                // onRecordStop is sent after mIsRecording is cleared, in the same
                                // executor task.
                                mExecutorService.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        mIsRecording = false;
                                        mResultListener.onRecordStop();
                                    }
                                });
                            }
                        }, new StreamAudioRecorder.AudioDataCallback() {
                            @Override
                            public void onAudioData(final byte[] data, final int dataLen, final AtomicBoolean isRecording, final int isEndFlag) {
                                mExecutorService.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A FLAG_STOP chunk skips playR, so its data is not fed;
                                        // only ssound_stop is queued. All other chunks,
                                        // FLAG_CANCEL included, go through playR.
                                        if (isEndFlag == StreamAudioRecorder.FLAG_STOP) {
                                            stopNative();
                                        } else {
                                            playR(data, dataLen, isRecording, isEndFlag);
                                        }
                                    }
                                });

                            }

                            @Override
                            public void onError(int code) {
                                // A recorder error cancels the native session, and the code is
                                // passed to AudioErrorCallback when one is set.
                                Log.w(TAG, "onError 权限错误: " + code);
                                cancelNative();
                                if (mAudioErrorCallback != null) {
                                    mIsRecording = false;
                                    mAudioErrorCallback.onAudioError(code);
                                }
                            }
                        }) != 0) {
                            // The recorder did not start: the native session is cancelled and no
                            // begin is reported, only the 70004 end result.
                            cancelNative();
                            buildEndResult(70004, "StreamAudioRecorder start error");
                        } else {
                            // Reached only when both the native start and the recorder start
                            // returned 0.
                            mResultListener.onBegin();
                        }

                    }
                } catch (Exception ex) {
                    // Exceptions during setup are only printed; no end result is sent for them.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * File path of the latest recording, set in start before the recorder runs.
     */
    protected String mLastRecordPath;


    /**
     * Builds directory + name + "." + type and appends the missing slash to mAudioPath itself, so
     * the field keeps it afterwards. Example: mAudioPath /data/rec and id abc give /data/rec/abc.
     * followed by mAudioType.getType().
     */
    private String getRecordFilePath(String name) {
        Log.w(TAG, "getRecordFilePath: " + name);
        if (!mAudioPath.endsWith("/")) {
            mAudioPath = mAudioPath + "/";
        }
        return mAudioPath + name + "." + mAudioType.getType();
    }


    /**
     * Either a directory for per-session files or a full path containing .wav or .pcm. The
     * constructor sets it to the app files directory plus /record/.
     */
    protected String mAudioPath;

    /**
     * dataLen is a byte count that goes on to ssoundFeed as its length.
     */
    private void playR(final byte[] data, final int dataLen, final AtomicBoolean isRecording, final int endFlag) {
        // Sends one recorder chunk to ssoundFeed. In cloud sessions it first measures the time
        // since recording began and raises onRecordLengthOut past the limit for the core: word 18
        // s, sentence 38 s, pred 295 s. The chunk is fed either way. Example: a word session with
        // a chunk 18,500 ms after the start gives 18500 >= 18000, so the event fires on that chunk
        // and on every later one.
        Log.w(TAG, "playR");
        // Without a recorder, the caller's flag is switched from true to false, and the native
        // session is stopped instead of fed.
        if (mStreamAudioRecorder == null) {
            if (isRecording != null) {
                isRecording.compareAndSet(true, false);
            }
            stopNative();
            return;
        }

        if (mResultTag != null && mResultTag.equals(ProvideType.CLOUD.getValue())) {
            JSONObject param = mStartCfg.optJSONObject("request");
            String coreType = param.optString("coreType");
            // Updated on every cloud chunk, so it ends up as the time of the last chunk.
            mStopRecordTimeStamp = System.currentTimeMillis();
            long duration = mStopRecordTimeStamp - mStartRecordTimeStamp;
            if (coreType != null && coreType.equals(CoreType.EN_WORD_SCORE.getValue())) {
                if (duration >= 18 * 1000) {
                    log("record timeout : word");
                    mResultListener.onRecordLengthOut();
                }
                ssoundFeed(data, dataLen, endFlag);
            } else if (coreType != null && coreType.equals(CoreType.EN_SENT_SCORE.getValue())) {
                if (duration >= 38 * 1000) {
                    log("record timeout : sent");
                    mResultListener.onRecordLengthOut();
                }
                ssoundFeed(data, dataLen, endFlag);
            } else if (coreType != null && coreType.equals(CoreType.EN_PRED_SCORE.getValue())) {
                if (duration >= 295 * 1000) {
                    log("record timeout : pred");
                    mResultListener.onRecordLengthOut();
                }
                ssoundFeed(data, dataLen, endFlag);
            } else {
                ssoundFeed(data, dataLen, endFlag);
            }
        } else {
            // Native sessions skip all length checks.
            ssoundFeed(data, dataLen, endFlag);
        }

    }

    /**
     * Queues clean() on the recorder; a non-zero return is reported as 70005 with the same message
     * that stop uses.
     */
    public void cancel() {
        Log.w(TAG, "cancel");
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int cancelCode = 0;
                if (mStreamAudioRecorder != null) {
                    cancelCode = mStreamAudioRecorder.clean();
                }
                if (cancelCode != 0) {
                    buildEndResult(70005, "StreamAudioRecorder stop error");
                }
            }
        });
    }

    /**
     * Queues the recorder stop. The native session is stopped when the data callback in start
     * receives a chunk flagged FLAG_STOP. SSoundStart and ssoundFeed also call this after native
     * failures.
     */
    public void stop() {
        Log.w(TAG, "stop");
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                int stopCode = 0;
                if (mStreamAudioRecorder != null) {
                    stopCode = mStreamAudioRecorder.stop();
                }
                if (stopCode != 0) {
                    buildEndResult(70005, "StreamAudioRecorder stop error");
                }
            }
        });
    }

    /**
     * Ends the native session as an executor task, so it runs after every feed already queued; a
     * non-zero ssound_stop gives 70002.
     */
    private void stopNative() {
        Log.w(TAG, "stopNative");
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (SSound.ssound_stop(mEngineState) != 0) {
                    buildEndResult(70002, "engine stop error");
                }
                log_thread("ssound_stop", Thread.currentThread().getId());
            }
        });
    }

    /**
     * Cancels the native session as an executor task, after feeds already queued; a non-zero
     * ssound_cancel gives 70003.
     */
    private void cancelNative() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "cancelNative");
                if (SSound.ssound_cancel(mEngineState) != 0) {
                    buildEndResult(70003, "cancel error");
                }
                log_thread("ssound_cancel", Thread.currentThread().getId());
            }
        });
    }


    /**
     * Receives the recorder's error code from onError in start.
     */
    public interface AudioErrorCallback {
        void onAudioError(int code);
    }

    /**
     * Builds the native init section: shareType plus a {res: path} entry for each core of the
     * chosen language. SOURCE_BOTN writes both sets, and the default branch writes English.
     * Example: zipSwsp /r with SOURCE_EN maps en.word.score to /r/eval/bin/eng.wrd.pydnn.16bit.
     */
    private JSONObject getNativeZipResPath(String zipSwsp) {
        JSONObject swsp = new JSONObject();
        try {
            swsp.put("shareType", mOffLineEnum.getShareType());
            switch (mOffLineEnum) {
                case SOURCE_EN:
                default:
                    addResourcePathForENG(swsp, zipSwsp);
                    break;
                case SOURCE_CH:
                    addResourcePathForCHN(swsp, zipSwsp);
                    break;
                case SOURCE_BOTN:
                    addResourcePathForCHN(swsp, zipSwsp);
                    addResourcePathForENG(swsp, zipSwsp);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w(TAG, "nativeZipJson: " + swsp);
        return swsp;
    }

    /**
     * Four English cores, each keyed by its core name and pointing at a file under eval/bin of the
     * unpacked resource.
     */
    private void addResourcePathForENG(JSONObject swsp, String zipSwsp) {
        try {
            swsp.put("en.sent.score", buildJsonObject(zipSwsp + "/eval/bin/eng.snt.pydnn.16bit"));
            swsp.put("en.word.score", buildJsonObject(zipSwsp + "/eval/bin/eng.wrd.pydnn.16bit"));
            swsp.put("en.pred.score", buildJsonObject(zipSwsp + "/eval/bin/eng.pred.pydnn.16bit"));
            swsp.put("en.pcha.score", buildJsonObject(zipSwsp + "/eval/bin/eng.pcha.pydnn.16bit"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Three Chinese cores. Their keys differ from the English ones, so both sets fit in one object
     * for SOURCE_BOTN.
     */
    private void addResourcePathForCHN(JSONObject swsp, String zipSwsp) {
        try {
            swsp.put("cn.word.score", buildJsonObject(zipSwsp + "/eval/bin/chn.wrd.pydnn.16bit"));
            swsp.put("cn.sent.score", buildJsonObject(zipSwsp + "/eval/bin/chn.snt.pydnn.16bit"));
            swsp.put("cn.pcha.score", buildJsonObject(zipSwsp + "/eval/bin/chn.pcha.pydnn.16bit"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps a path as {res: path}, the shape of every core entry.
     */
    private JSONObject buildJsonObject(String filePath) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("res", filePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * App files directory plus /record/. The trailing slash means getRecordFilePath adds no
     * separator.
     */
    public static String getWavDefaultPath(Context con) {
        return AiUtil.getFilesDir(con.getApplicationContext()).getPath() + "/record/";
    }

    /**
     * Adds vad {vadEnable: 1} to mStartCfg only while VAD is on. Turning VAD off later does not
     * remove an entry already written into the same object.
     */
    private void buildAvdStartJson() {
        Log.w(TAG, "buildAvdStartJson");
        try {
            if (mUseVad) {
                JSONObject vad = new JSONObject();
                vad.put("vadEnable", 1);
                mStartCfg.put("vad", vad);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets mResultTag for the session. CLOUD and NATIVE are copied as they are. AUTO checks
     * connectivity at every start and writes the result into coreProvideType of mStartCfg,
     * replacing the value that buildStartJson put there, so a device without a connection runs
     * natively.
     */
    private void selectServerTypeWhenAuto() {
        Log.w(TAG, "selectServerTypeWhenAuto");
        try {
            if (mCoreProvideTypeEnum == ProvideType.CLOUD) {
                mResultTag = ProvideType.CLOUD.getValue();
            } else if (mCoreProvideTypeEnum == ProvideType.NATIVE) {
                mResultTag = ProvideType.NATIVE.getValue();
            } else {
                if (!NetWorkUtil.getInstance().isConnected(mContext)) {
                    mStartCfg.put("coreProvideType", ProvideType.NATIVE.getValue());
                    mResultTag = ProvideType.NATIVE.getValue();
                } else {
                    mStartCfg.put("coreProvideType", ProvideType.CLOUD.getValue());
                    mResultTag = ProvideType.CLOUD.getValue();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the init config and creates the native engine in one executor task. mNewCfg gets the
     * cloud and/or native sections for the provide type, then vad, and then ssound_new returns the
     * handle. A 0 handle gives 60001 and no onReady. On success the shared player instance is
     * fetched for playback, and then onReady is sent.
     */
    public void newEngine() throws JSONException {
        Log.w(TAG, "newEngine");
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    log("before buildEngine");
                    buildEngineJson();
                    log("after buildEngine and before buildAvd");
                    buildAvdInitJson();
                    log("after buildAvd and before ssound_new");
                    log("NewCfg" + mNewCfg.toString());
                    mEngineState = SSound.ssound_new(mNewCfg.toString(), mContext);
                    log("after ssound_new");
                    if (mEngineState == 0) {
                        LocalLog.e("初始化失败");
                        buildEndResult(60001, " init fail, please check param");
                        return;
                    }
                    mStreamAudioPlayer = StreamAudioPlayer.getInstance();
                    mResultListener.onReady();
                    LocalLog.e("初始化成功");
                    log_thread("ssound_new", Thread.currentThread().getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * AUTO writes both the cloud and the native section, so start can pick either one for each
     * session.
     */
    private void buildEngineJson() throws JSONException {
        Log.w(TAG, "buildEngineJson");
        if (mCoreProvideTypeEnum == ProvideType.AUTO) {
            addCloudInitJson();
            addNativeInitJson();
        } else if (mCoreProvideTypeEnum == ProvideType.CLOUD) {
            addCloudInitJson();
        } else if (mCoreProvideTypeEnum == ProvideType.NATIVE) {
            addNativeInitJson();
        }
    }

    /**
     * VAD init section: enable flag, resource path from buildAvdPath, and the two times divided by
     * 30 and 50 with long integer division. The 2000 default gives maxBeginSil 66 and rightMargin
     * 40. It is written only while VAD is on.
     */
    private void buildAvdInitJson() throws JSONException {
        Log.w(TAG, "buildAvdInitJson");
        if (mUseVad) {
            JSONObject vadJsonObject = new JSONObject();
            vadJsonObject.put("enable", 1);
            vadJsonObject.put("res", buildAvdPath());
            vadJsonObject.put("maxBeginSil", (mFrontVadTime / 30L));
            vadJsonObject.put("rightMargin", (mBackVadTime / 50L));
            mNewCfg.put("vad", vadJsonObject);
        }
    }

    /**
     * Picks the resource directory for the native section. With too little space it returns an
     * empty section after a -2 end result. A caller's zip is unpacked first. If its
     * DecErrorCallback fires, the bundled zip is tried; if that callback fires as well, any
     * existing engine is deleted and the engine is rebuilt as cloud-only. Without a caller's zip,
     * a failed bundled unpack gives 70000.
     */
    private JSONObject buildNativePath() throws JSONException {
        Log.w(TAG, "buildNativePath");
        JSONObject swsp;
        if (SD_AVAILABLE_SIZE > AiUtil.getSDAvailableSize()) {
            buildEndResult(-2, "space is not enough");
            swsp = new JSONObject();
        } else {
            if ((mUserNativeZipPath != null) && !TextUtils.isEmpty(mUserNativeZipPath)) {
                Log.e("--user-local----", mUserNativeZipPath);
                mLocalResourcePath = mZipMD5Manager.unzipResourceFile(getResourceName(), mUserNativeZipPath, mOffLineEnum, new ZipMD5Manager.DecErrorCallback() {
                    @Override
                    public void decErrorCallback() {
                        // An empty string rather than null, so the isEmpty test above skips the
                        // caller's zip on later builds.
                        mUserNativeZipPath = "";
                        mLocalResourcePath = mZipMD5Manager.unzipResourceFile(getResourceName(), mOffLineEnum, new ZipMD5Manager.DecErrorCallback() {
                            @Override
                            public void decErrorCallback() {
                                // The fallback engine replaces the current one. delete and
                                // newEngine both queue executor tasks, so the old handle is
                                // deleted before the new engine is built.
                                if (mEngineState != 0) {
                                    delete();
                                }
                                setServerType(ProvideType.CLOUD);
                                try {
                                    newEngine();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).toString();
                    }
                }).toString();
            } else {
                try {
                    // With checking on, the bundled zip is unpacked on every build; otherwise only
                    // when no path is cached yet.
                    if (mNeedCheckResource) {
                        mLocalResourcePath = mZipMD5Manager.unzipResourceFile(getResourceName(), mOffLineEnum, null).toString();
                    } else {
                        if (mLocalResourcePath == null) {
                            mLocalResourcePath = mZipMD5Manager.unzipResourceFile(getResourceName(), mOffLineEnum, null).toString();
                        }
                    }
                } catch (Exception ex) {
                    buildEndResult(70000, "Failed to find resource.zip, please check your assets");
                    Log.e(TAG, "Failed to find resource.zip, please check your assets", ex);
                }
            }
            // Also runs after a failed unpack, building the section from whatever
            // mLocalResourcePath holds at that point.
            swsp = getNativeZipResPath(mLocalResourcePath);
        }
        return swsp;
    }

    /**
     * Resolves the VAD resource named by NativeResource.vadResourceName from assets, with the same
     * caching rule as the offline zip.
     */
    private String buildAvdPath() throws JSONException {
        Log.w(TAG, "buildAvdPath");
        if (mNeedCheckResource) {
            mAvdLocalPath = AiUtil.getFilePathFromAssets(mContext, NativeResource.vadResourceName);
        } else {
            if (mAvdLocalPath == null) {
                mAvdLocalPath = AiUtil.getFilePathFromAssets(mContext, NativeResource.vadResourceName);
            }
        }
        return mAvdLocalPath;
    }

    /**
     * Takes effect at the next newEngine.
     */
    public void setUserNativeZipPath(String userNativeZipPath) {
        mUserNativeZipPath = userNativeZipPath;
    }

    /**
     * Cloud init section. server and serverTimeout come from setServerAPI and setServerTimeout.
     */
    private void addCloudInitJson() throws JSONException {
        Log.w(TAG, "addCloudInitJson");
        JSONObject cloud = new JSONObject();
        cloud.put("enable", 1).put("server", mServerAPI).put("connectTimeout", 20).put("serverTimeout", mDefaultServerTimeout);
        mNewCfg.put("cloud", cloud);
    }

    /**
     * Can trigger resource unpacking and the cloud fallback in buildNativePath.
     */
    private void addNativeInitJson() throws JSONException {
        Log.w(TAG, "addNativeInitJson");
        JSONObject swspInfo = buildNativePath();
        mNewCfg.put("native", swspInfo);
    }

    /**
     * Builds a start config for setStartCfg. A null userId becomes guest, and attachAudioUrl 1 is
     * written into the caller's request object itself. Audio is fixed to wav at 16000 Hz, 2 bytes
     * per sample, one channel. coreProvideType takes the provide type current at this call, and a
     * null request leaves the request key out, since put with null removes a key.
     */
    public JSONObject buildStartJson(String userId, JSONObject requestJson) throws JSONException {
        Log.w(TAG, "buildStartJson UserId: " + userId + "  request: " + requestJson);
        if (userId == null) {
            userId = "guest";
        }
        JSONObject jsonObject = new JSONObject();
        JSONObject audioJson = new JSONObject();
        // The trimmed id is placed inside a JSON string and parsed back, so " bob " becomes
        // {"userId":"bob"}. A quote or backslash in the id changes what gets parsed, or makes the
        // parse throw.
        String appParams = "{\"userId\":\"" + userId.trim() + "\"}";
        if (requestJson != null) {
            requestJson.put("attachAudioUrl", 1);
        }
        audioJson.put("audioType", "wav").put("sampleRate", 16000).put("sampleBytes", 2).put("channel", 1);
        jsonObject
                .put("coreProvideType", mCoreProvideTypeEnum.getValue())
                .put("soundIntensityEnable", 1)
                .put("enableRetry", 1)
                .put("app", new JSONObject(appParams))
                .put("audio", audioJson)
                .put("request", requestJson);
        return jsonObject;
    }

    /**
     * Builds an init config for setNewCfg with the keys, the log settings and a prof section
     * writing to crash.txt, the file the constructor creates. A null key sends 60000, but the
     * object is still built and returned.
     */
    public JSONObject buildInitJson(String appKey, String secretKey) throws JSONException {
        Log.w(TAG, "buildInitJson appKey: " + appKey);
        if (appKey == null || secretKey == null) {
            buildEndResult(60000, "please check your appKey,secretKey");
        }
        String logPath = AiUtil.getFilesDir(mContext.getApplicationContext()).getPath() + "/crash.txt";
        JSONObject prof = new JSONObject();
        prof.put("enable", 1);
        prof.put("output", logPath);
        JSONObject initJson = new JSONObject();
        initJson
                .put("appKey", appKey)
                .put("secretKey", secretKey)
                .put("logEnable", mLogEnable)
                .put("logLevel", mLogLevel)
                .put("prof", prof);
        return initJson;
    }

    /**
     * Accepts either a directory or a file path containing .wav or .pcm; start decides which.
     */
    public void setWavPath(String path) {
        Log.w(TAG, "setWavPath: " + path);
        mAudioPath = path;
    }

    /**
     * Unknown strings fall back to CLOUD, and a null argument throws NullPointerException.
     */
    @Deprecated
    public void setServerType(String coreProvide) {
        if (coreProvide.equals(ProvideType.AUTO.getValue())) {
            mCoreProvideTypeEnum = ProvideType.AUTO;
        } else if (coreProvide.equals(ProvideType.NATIVE.getValue())) {
            mCoreProvideTypeEnum = ProvideType.NATIVE;
        } else {
            mCoreProvideTypeEnum = ProvideType.CLOUD;
        }
    }

    /**
     * Read at the next newEngine for the init sections and at every start for the session.
     * buildStartJson copies its value at the moment it is called.
     */
    public void setServerType(ProvideType coreProvide) {
        Log.w(TAG, "setServerType: " + coreProvide.getValue());
        mCoreProvideTypeEnum = coreProvide;
    }

    /**
     * Only pcm and wav are accepted; anything else, null included, throws RuntimeException.
     */
    @Deprecated
    public void setAudioType(String audioType) {
        Log.w(TAG, "setAudioType: " + audioType);
        if ("pcm".equals(audioType)) {
            mAudioType = AudioType.PCM;
        } else if ("wav".equals(audioType)) {
            mAudioType = AudioType.WAV;
        } else {
            throw new RuntimeException("audioType is invalid");
        }
    }

    public void setAudioType(AudioType type) {
        Log.w(TAG, "setAudioType: " + type.getType());
        mAudioType = type;
    }

    /**
     * Chooses which language sets getNativeZipResPath writes and the default zip name that
     * getResourceName returns.
     */
    public void setOffLineSource(OffLineType shareType) {
        Log.w(TAG, "setShareType: " + shareType.getShareType());
        mOffLineEnum = shareType;
    }

    /**
     * Stored by reference, and newEngine later adds keys to this same object.
     */
    public void setNewCfg(JSONObject newCfg) {
        Log.w(TAG, "setNewCfg: " + newCfg);
        mNewCfg = newCfg;
    }

    /**
     * Stored by reference; start and selectServerTypeWhenAuto add keys to this same object.
     */
    public void setStartCfg(JSONObject startCfg) throws JSONException {
        Log.w(TAG, "setStartCfg: " + startCfg);
        mStartCfg = startCfg;
    }

    public void setServerAPI(String api) {
        Log.w(TAG, "setServerAPI: " + api);
        mServerAPI = api;
    }

    public void setListener(ResultListener listener) {
        mResultListener = listener;
    }

    /**
     * The resource name goes into a static field of NativeResource, so every engine in the process
     * shares it. Turning VAD off leaves the previous name in place.
     */
    public void setOpenVad(boolean isOpenVAD, String resourceName) {
        Log.w(TAG, "setOpenVad isOpenVAD: " + isOpenVAD + "  resourceName: " + resourceName);
        mUseVad = isOpenVAD;
        if (mUseVad) {
            NativeResource.vadResourceName = resourceName;
        }
    }

    public void setOnEndCallback(OnEndCallback onEndCallback) {
        mOnEndCallback = onEndCallback;
    }

    /**
     * Parses native result JSON into a ResultEntity: the listener gets its errId and error, and
     * the OnEndCallback gets the whole entity.
     */
    protected void buildEndResult(String resultJson) {
        ResultEntity resultEntity = preaseResultJson(resultJson);
        if (mResultListener != null) {
            mResultListener.onEnd(resultEntity.getErrId(), resultEntity.getError());
        }
        if (mOnEndCallback != null) {
            mOnEndCallback.onEnd(resultEntity);
        }

    }

    /**
     * Used for errors raised in this class, which have no native JSON. The entity passed to
     * OnEndCallback has only errId and error set.
     */
    protected void buildEndResult(int errId, String msg) {
        if (mResultListener != null) {
            mResultListener.onEnd(errId, msg);
        }
        if (mOnEndCallback != null) {
            ResultEntity resultEntity = new ResultEntity();
            resultEntity.setErrId(errId);
            resultEntity.setError(msg);
            mOnEndCallback.onEnd(resultEntity);
        }
    }

    /**
     * Fields are read with opt getters, so missing keys give empty strings and errId 0. Text that
     * fails to parse leaves errId at -1 with empty strings, and the raw text is stored in both
     * cases. request_id comes from params.request.
     */
    protected ResultEntity preaseResultJson(String resultJson) {
        String tokenId = "";
        String applicationId = "";
        String recordId = "";
        int errId = -1;
        String error = "";
        String requestId = "";
        try {
            JSONObject result = new JSONObject(resultJson);
            tokenId = result.optString("tokenId");
            applicationId = result.optString("applicationId");
            recordId = result.optString("recordId");
            errId = result.optInt("errId");
            error = result.optString("error");
            JSONObject params = result.optJSONObject("params");
            if (params != null) {
                JSONObject request = params.optJSONObject("request");
                if (request != null) {
                    requestId = request.optString("request_id");
                }
            }
        } catch (Exception ex) {
        }
        ResultEntity resultEntity = new ResultEntity();
        resultEntity.setTokenId(tokenId);
        resultEntity.setApplicationId(applicationId);
        resultEntity.setRecordId(recordId);
        resultEntity.setErrId(errId);
        resultEntity.setError(error);
        resultEntity.setRequestId(requestId);
        resultEntity.setResult(resultJson);
        return resultEntity;
    }

    /**
     * Points LocalLog at the app files directory with a fixed tag and file name.
     */
    protected void initLocalLog(Context context) {
        Log.w(TAG, "initLocalLog");
        LocalLog.setDefalutTag("galnerex");
        LocalLog.setFileName("GalneRexLog");
        LocalLog.switchLog(false, true);
        LocalLog.setLogPath(AiUtil.getFilesDir(context.getApplicationContext()).getPath());
    }

    /**
     * Keeps the application context, sets the default recording directory, creates crash.txt for
     * the prof output in buildInitJson, and creates the single-thread executor that runs engine
     * work in order.
     */
    protected BaseSingEngine(Context context) {
        Log.w(TAG, "BaseSingEngine Structure");
        mContext = context.getApplicationContext();
        initLocalLog(context);
        setWavPath(getWavDefaultPath(context));
        AiUtil.createFile(AiUtil.getFilesDir(context.getApplicationContext()).getPath() + "/crash.txt");
        mZipMD5Manager = new ZipMD5Manager(mContext);
        mExecutorService = Executors.newSingleThreadExecutor();
    }

    /**
     * Plays a file containing .wav or .pcm through the player fetched in newEngine; null and other
     * paths are ignored. Completion comes back through onPlayCompeleted, and exceptions are only
     * printed.
     */
    public void playback(String filePath) {
        Log.w(TAG, "playback: " + filePath);
        try {
            if (filePath == null) {
                return;
            }
            if (filePath.contains(".wav") || filePath.contains(".pcm")) {
                mStreamAudioPlayer.play(filePath, new StreamAudioPlayer.AudioPlayCompeletedCallback() {
                    @Override
                    public void onAudioPlayCompeleted() {
                        mResultListener.onPlayCompeleted();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the player fetched in newEngine.
     */
    public void stopPlayBack() {
        Log.w(TAG, "stopPlayBack");
        mStreamAudioPlayer.stopPlay();
    }

    /**
     * Replays mLastRecordPath from the latest start, under the same .wav/.pcm rule as
     * playback(String).
     */
    public void playback() {
        Log.w(TAG, "playback");
        try {
            if (mLastRecordPath != null && (mLastRecordPath.contains(".wav") || mLastRecordPath.contains(".pcm"))) {
                mStreamAudioPlayer.play(mLastRecordPath, new StreamAudioPlayer.AudioPlayCompeletedCallback() {
                    @Override
                    public void onAudioPlayCompeleted() {
                        mResultListener.onPlayCompeleted();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Frees the native engine in an executor task, after work already queued; a non-zero
     * ssound_delete gives 70010.
     */
    public void delete() {
        Log.w(TAG, "delete");
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (SSound.ssound_delete(mEngineState) != 0) {
                    buildEndResult(70010, "delete error");
                }
                log_thread("ssound_delete", Thread.currentThread().getId());
            }
        });
    }

    /**
     * Returns the file of the latest recording, not the directory given to setWavPath.
     */
    public String getWavPath() {
        return mLastRecordPath;
    }

    /**
     * Overrides the bundled zip name; an empty name falls back to the language default.
     */
    public void setNativeZip(String name) {
        Log.w(TAG, "setNativeZip: " + name);
        mZipResourceName = name;
    }

    protected String mZipResourceName;

    /**
     * With no name set, SOURCE_EN gives resource_en.zip, SOURCE_CH gives resource_cn.zip, and any
     * other type, such as SOURCE_BOTN, gives resource.zip.
     */
    public String getResourceName() {
        if (!TextUtils.isEmpty(mZipResourceName)) {
            return mZipResourceName;
        } else {
            return mOffLineEnum == OffLineType.SOURCE_EN ? "resource_en.zip" :
                    (mOffLineEnum == OffLineType.SOURCE_CH ? "resource_cn.zip" : "resource.zip");
        }
    }

    /**
     * When true, every newEngine unpacks resources and resolves the VAD path again, instead of
     * reusing cached paths.
     */
    public void setOpenCheckResource(boolean needCheckResource) {
        Log.w(TAG, "setOpenCheckResource: " + needCheckResource);
        mNeedCheckResource = needCheckResource;
    }

    /**
     * Applied at the next newEngine, divided by 30 into maxBeginSil.
     */
    public void setFrontVadTime(long frontTime) {
        Log.w(TAG, "setFrontVadTime: " + frontTime);
        mFrontVadTime = frontTime;
    }

    /**
     * Applied at the next newEngine, divided by 50 into rightMargin.
     */
    public void setBackVadTime(long backTime) {
        Log.w(TAG, "setBackVadTime: " + backTime);
        mBackVadTime = backTime;
    }

    public void setAudioErrorCallback(AudioErrorCallback audioErrorCallback) {
        mAudioErrorCallback = audioErrorCallback;
    }

    private void log(String text) {
        Log.e(TAG, text);
    }

    private void log_thread(String method, long id) {
        Log.e(method, "线程ID：" + id);
    }

    public String getVersion() {
        return String.valueOf(410);
    }

    /**
     * Written into the cloud section at the next newEngine.
     */
    public void setServerTimeout(long timeout) {
        Log.w(TAG, "setServerTimeout: " + timeout);
        mDefaultServerTimeout = timeout;
    }

    /**
     * Copied by buildInitJson, so it must be set before that call.
     */
    public void setLogEnable(long logEnable) {
        Log.w(TAG, "setLogEnable: " + logEnable);
        mLogEnable = logEnable;
    }

    public void setLogLevel(long logLevel) {
        Log.w(TAG, "setLogLevel: " + logLevel);
        mLogLevel = logLevel;
    }

    /**
     * Scores an existing file instead of the microphone. Setup and feeding run on the calling
     * thread, not the executor. It resolves the provide type, starts a native session, feeds every
     * byte of the file in 1024-byte reads, and queues stopNative. No vad entry is added and no
     * recorder or listener events are sent; a failed feed ends the reading early, and the session
     * is stopped anyway.
     */
    public void startWithPCM(String filePath) {
        Log.w(TAG, "startWithPCM: " + filePath);
        try {
            if (TextUtils.isEmpty(filePath)) {
                return;
            }
            selectServerTypeWhenAuto();
            log("StartCfg" + mStartCfg.toString());
            byte[] id = new byte[64];
            if (SSoundStart(id) == 0) {
                InputStream stream = null;
                byte[] readBytes = new byte[1024];
                try {
                    stream = new FileInputStream(filePath);
                    int readSize = 0;
                    // A 3000-byte file is fed as 1024, 1024 and 952 bytes; the loop ends when read
                    // returns -1.
                    while ((readSize = stream.read(readBytes, 0, 1024)) > 0) {
                        if (SSound.ssound_feed(mEngineState, readBytes, readSize) != 0) {
                            break;
                        }
                    }
                    stream.close();
                } catch (IOException e) {
                    buildEndResult(70011, "feed audio data fail");
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
                // Queued on the executor, so ssound_stop runs on the worker thread after any tasks
                // already waiting there.
                stopNative();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
