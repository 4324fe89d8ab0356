/*
 * Stand-in for the native speech-scoring engine (the JNI bridge com.tt.SSound and its scoring
 * cloud), which can't be had here. It keeps the bridge's calls and really scores what it is fed:
 * the 16-bit PCM of a session is cut into one time slice per word of the start config's
 * request.refText (in proportion to each word's letters); a slice's score is the mean over its
 * 20 ms frames of the frame loudness (-50 dBFS -> 0, -20 dBFS and up -> 1), with frames that are
 * not voiced (zero-crossing rate too high, i.e. noise) counted at a fifth; overall is the mean of
 * the word scores. Silence scores 0, a steady loud voiced sound scores near 100. On stop the result
 * JSON goes to the start callback on a background thread, as the native engine does. It checks no
 * app key.
 */
package com.tt;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音评测引擎（替身）
 */
public class SSound {
    private static final String TAG = "SSound";

    public static final int SSOUND_MESSAGE_TYPE_JSON = 1;

    /** 参考文本为空 */
    private static final int ERR_NO_REF_TEXT = 40092;
    /** 引擎句柄无效或配置不是 JSON */
    private static final int ERR_BAD_PARAM = 40001;

    public interface ssound_callback {
        int run(byte[] id, int infoTag, byte[] info, int info_len);
    }

    private static final AtomicLong sNextHandle = new AtomicLong(1);
    private static final Map<Long, Engine> sEngines = new ConcurrentHashMap<>();
    /** 评测结果在这个后台线程上回调 */
    private static final ExecutorService sCallbackThread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ssound-callback");
        t.setDaemon(true);
        return t;
    });

    private static class Engine {
        final String appKey;
        Session session;

        Engine(String appKey) {
            this.appKey = appKey;
        }
    }

    private static class Session {
        final String tokenId;
        final JSONObject cfg;
        final ssound_callback callback;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();

        Session(String tokenId, JSONObject cfg, ssound_callback callback) {
            this.tokenId = tokenId;
            this.cfg = cfg;
            this.callback = callback;
        }
    }

    /**
     * @return 引擎句柄，配置不是 JSON 时为 0
     */
    public static long ssound_new(String cfg, Context context) {
        try {
            JSONObject json = new JSONObject(cfg);
            long handle = sNextHandle.getAndIncrement();
            sEngines.put(handle, new Engine(json.optString("appKey")));
            return handle;
        } catch (JSONException e) {
            Log.e(TAG, "ssound_new: bad cfg", e);
            return 0;
        }
    }

    /**
     * 开始一次评测，把本次的 tokenId 写入 id（以 0 结尾）
     *
     * @return 0 成功；失败时错误 JSON 也会经 callback 送出
     */
    public static int ssound_start(long engine, String cfg, byte[] id, ssound_callback callback, Context context) {
        String tokenId = newId();
        Engine e = sEngines.get(engine);
        JSONObject json;
        try {
            json = new JSONObject(cfg);
        } catch (JSONException ex) {
            json = null;
        }
        if (e == null || json == null) {
            sendError(callback, tokenId, ERR_BAD_PARAM, "invalid engine or start config");
            return -1;
        }
        JSONObject request = json.optJSONObject("request");
        if (request == null || request.optString("refText").trim().isEmpty()) {
            sendError(callback, tokenId, ERR_NO_REF_TEXT, "refText is empty");
            return -1;
        }
        Arrays.fill(id, (byte) 0);
        byte[] idBytes = tokenId.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(idBytes, 0, id, 0, Math.min(idBytes.length, id.length - 1));
        synchronized (e) {
            e.session = new Session(tokenId, json, callback);
        }
        return 0;
    }

    public static int ssound_feed(long engine, byte[] data, int len) {
        Engine e = sEngines.get(engine);
        if (e == null) {
            return -1;
        }
        synchronized (e) {
            if (e.session == null) {
                return -1;
            }
            e.session.audio.write(data, 0, len);
        }
        return 0;
    }

    /**
     * 结束本次评测；成绩在后台线程上经 start 时的 callback 送出
     */
    public static int ssound_stop(long engine) {
        Engine e = sEngines.get(engine);
        if (e == null) {
            return -1;
        }
        final Session session;
        synchronized (e) {
            session = e.session;
            e.session = null;
        }
        if (session == null) {
            return -1;
        }
        final String appKey = e.appKey;
        sCallbackThread.execute(() -> {
            String result;
            try {
                result = score(session, appKey).toString();
            } catch (JSONException ex) {
                result = errorJson(session.tokenId, ERR_BAD_PARAM, ex.getMessage());
            }
            deliver(session.callback, session.tokenId, result);
        });
        return 0;
    }

    public static int ssound_cancel(long engine) {
        Engine e = sEngines.get(engine);
        if (e == null) {
            return -1;
        }
        synchronized (e) {
            e.session = null;
        }
        return 0;
    }

    public static int ssound_delete(long engine) {
        return sEngines.remove(engine) == null ? -1 : 0;
    }

    public static int ssound_log(long engine, String text) {
        Log.i(TAG, "[" + engine + "] " + text);
        return 0;
    }

    private static JSONObject score(Session session, String appKey) throws JSONException {
        JSONObject request = session.cfg.optJSONObject("request");
        JSONObject audio = session.cfg.optJSONObject("audio");
        int sampleRate = audio != null ? audio.optInt("sampleRate", 16000) : 16000;
        String[] words = request.optString("refText").trim().split("\\s+");

        byte[] pcm = session.audio.toByteArray();
        int sampleCount = pcm.length / 2;
        int frameLen = sampleRate / 50;
        int frameCount = sampleCount / frameLen;
        double[] frameScores = new double[frameCount];
        for (int f = 0; f < frameCount; f++) {
            frameScores[f] = frameScore(pcm, f * frameLen, frameLen);
        }

        // 每个词按字母数分得一段时间
        int[] weights = new int[words.length];
        int totalWeight = 0;
        for (int i = 0; i < words.length; i++) {
            int letters = 0;
            for (int k = 0; k < words[i].length(); k++) {
                if (Character.isLetterOrDigit(words[i].charAt(k))) {
                    letters++;
                }
            }
            weights[i] = Math.max(1, letters);
            totalWeight += weights[i];
        }
        JSONArray details = new JSONArray();
        List<Integer> scores = new ArrayList<>();
        int acc = 0;
        for (int i = 0; i < words.length; i++) {
            int from = (int) ((long) frameCount * acc / totalWeight);
            acc += weights[i];
            int to = (int) ((long) frameCount * acc / totalWeight);
            double sum = 0;
            for (int f = from; f < to; f++) {
                sum += frameScores[f];
            }
            int wordScore = to > from ? (int) Math.round(100 * sum / (to - from)) : 0;
            scores.add(wordScore);
            details.put(new JSONObject()
                    .put("char", words[i])
                    .put("score", wordScore));
        }
        int sum = 0;
        for (int s : scores) {
            sum += s;
        }
        int overall = Math.round((float) sum / scores.size());

        JSONObject result = new JSONObject()
                .put("overall", overall)
                .put("details", details);
        return new JSONObject()
                .put("tokenId", session.tokenId)
                .put("applicationId", appKey)
                .put("recordId", newId())
                .put("refText", request.optString("refText"))
                .put("params", session.cfg)
                .put("eof", 1)
                .put("result", result);
    }

    /**
     * 一帧的得分（0..1）：响度按 -50..-20 dBFS 线性计，过零率高（噪声、非浊音）的帧只计五分之一
     */
    private static double frameScore(byte[] pcm, int start, int len) {
        double energy = 0;
        int crossings = 0;
        int prev = 0;
        for (int i = 0; i < len; i++) {
            int p = (start + i) * 2;
            int sample = (short) ((pcm[p] & 0xff) | (pcm[p + 1] << 8));
            energy += (double) sample * sample;
            if (i > 0 && ((sample >= 0) != (prev >= 0))) {
                crossings++;
            }
            prev = sample;
        }
        double rms = Math.sqrt(energy / len);
        if (rms < 1) {
            return 0;
        }
        double db = 20 * Math.log10(rms / 32768.0);
        double level = Math.max(0, Math.min(1, (db + 50) / 30));
        double zcr = (double) crossings / len;
        return zcr < 0.25 ? level : level * 0.2;
    }

    private static void sendError(ssound_callback callback, String tokenId, int errId, String error) {
        if (callback == null) {
            return;
        }
        final String json = errorJson(tokenId, errId, error);
        sCallbackThread.execute(() -> deliver(callback, tokenId, json));
    }

    private static String errorJson(String tokenId, int errId, String error) {
        try {
            return new JSONObject().put("tokenId", tokenId).put("errId", errId).put("error", error).put("eof", 1).toString();
        } catch (JSONException e) {
            return "{\"errId\":" + errId + "}";
        }
    }

    private static void deliver(ssound_callback callback, String tokenId, String json) {
        byte[] info = json.getBytes(StandardCharsets.UTF_8);
        callback.run(tokenId.getBytes(StandardCharsets.US_ASCII), SSOUND_MESSAGE_TYPE_JSON, info, info.length);
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
