/*
 * Wraps a cloud speech-scoring SingEngine for one Activity and passes its callbacks to any number
 * of EngineListener objects on the UI thread. Callers add a listener, call init and wait for
 * OnReadyCompelete, then pair start with stop for each recorded attempt, which ends in OnResult
 * with the engine's JSON or in OnError. The engine lives only while at least one listener is
 * registered: removing the last one deletes it, so init must run again before the next start.
 */
package com.ixnevel.dubbing.manager;

import android.app.Activity;

import com.a.AudioType;
import com.a.ProvideType;
import com.galnerex.data.store.UserInfoStore;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.dubbing.R;
import com.xs.BaseSingEngine;
import com.xs.SingEngine;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音评测管理：包装评测引擎（SingEngine，云端评测），引擎的回调转到主线程交给各个监听
 */
public class EngineManager implements BaseSingEngine.ResultListener {
    private static final String TAG = "EngineManager";

    private final Activity mActivity;
    /**
     * Copy-on-write, so a listener can add or remove itself inside a callback, for example calling
     * removeListener from OnResult, without breaking the loop; each loop walks the snapshot taken
     * when it began.
     */
    private final List<EngineListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Null before init and again after the last listener is removed; start and stop call it
     * directly, so they need init first.
     */
    private SingEngine mEngine;

    public interface EngineListener {
        void OnError(String code, String message);

        void OnResult(JSONObject json);

        void OnReadyCompelete();
    }

    public EngineManager(Activity activity) {
        mActivity = activity;
    }

    public void addListener(EngineListener listener) {
        // Duplicates are skipped, so a listener registered twice still gets each callback once,
        // and a single removeListener drops it.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * 最后一个监听移除后释放引擎
     */
    public void removeListener(EngineListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty() && mEngine != null) {
            mEngine.delete();
            mEngine = null;
        }
    }

    /**
     * 创建引擎，就绪后回调 OnReadyCompelete
     */
    public void init() {
        mEngine = new SingEngine(mActivity);
        // The listener and the server and audio types are set before newEngine, so the engine
        // reports onReady, and any error, to this object.
        mEngine.setListener(this);
        mEngine.setServerType(ProvideType.CLOUD);
        mEngine.setAudioType(AudioType.WAV);
        try {
            mEngine.setNewCfg(mEngine.buildInitJson(mActivity.getString(R.string.engine_app_key),
                    mActivity.getString(R.string.engine_secret_key)));
            mEngine.newEngine();
        } catch (JSONException e) {
            // A config build failure goes through onEnd, so listeners get it as OnError with code
            // "60000", the same path that engine errors take.
            onEnd(60000, "init config error: " + e.getMessage());
        }
    }

    /**
     * 开始录音评测
     *
     * @param refText   参考文本
     * @param coreType  题型，如 "en.sent.score"
     * @param recordDir 录音目录，录音文件名为结果中的 tokenId
     */
    public void start(String refText, String coreType, String recordDir) {
        try {
            JSONObject request = new JSONObject()
                    .put("coreType", coreType)
                    .put("refText", refText);
            mEngine.setWavPath(recordDir);
            // The start request carries the stored user id as text and a JSON body of coreType and
            // refText; setWavPath comes first, so the recording lands in recordDir.
            mEngine.setStartCfg(mEngine.buildStartJson(String.valueOf(UserInfoStore.getInstance().getUserId()), request));
            mEngine.start();
        } catch (JSONException e) {
            onEnd(70011, "start config error: " + e.getMessage());
        }
    }

    /**
     * 停止录音，随后回调评测结果
     */
    public void stop() {
        mEngine.stop();
    }

    //region BaseSingEngine.ResultListener

    @Override
    public void onBegin() {
        LogUtils.debug(TAG, "onBegin");
    }

    @Override
    public void onRecordingBuffer(byte[] data, int size) {
    }

    @Override
    public void onEnd(int code, String msg) {
        LogUtils.debug(TAG, "onEnd code: " + code + "  msg: " + msg);
        // Every onEnd reaches listeners as OnError whatever its code, with the int turned into a
        // string, for example 70011 becomes "70011".
        mActivity.runOnUiThread(() -> {
            for (EngineListener listener : mListeners) {
                listener.OnError(String.valueOf(code), msg);
            }
        });
    }

    @Override
    public void onResult(JSONObject output) {
        mActivity.runOnUiThread(() -> {
            for (EngineListener listener : mListeners) {
                listener.OnResult(output);
            }
        });
    }

    @Override
    public void onRecordStop() {
        LogUtils.debug(TAG, "onRecordStop");
    }

    @Override
    public void onReady() {
        mActivity.runOnUiThread(() -> {
            for (EngineListener listener : mListeners) {
                listener.OnReadyCompelete();
            }
        });
    }

    @Override
    public void onFrontVadTimeOut() {
    }

    @Override
    public void onBackVadTimeOut() {
    }

    @Override
    public void onUpdateVolume(int volume) {
    }

    @Override
    public void onRecordLengthOut() {
        LogUtils.debug(TAG, "onRecordLengthOut");
    }

    @Override
    public void onPlayCompeleted() {
    }
    //endregion
}
