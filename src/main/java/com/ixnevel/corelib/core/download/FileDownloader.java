/*
 * Downloads batches of URLs to local files on a shared pool of three daemon threads. Each body is
 * streamed into a temp file next to its target and renamed into place only after all of it is
 * written. Results go back through one main-thread Handler, and each post checks this instance's
 * released flag when it runs, so after release no callback runs, even for a download that had
 * already finished. Each instance keeps its running calls in mCalls so release can cancel them;
 * the thread pool and the HTTP client are static and shared by all instances.
 */
package com.ixnevel.corelib.core.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 文件下载引擎：三个下载接口（caidou DownloadManager、dubbing DownloadManager、DownLoadeManagerNew）共用。
 * <p>
 * 每个文件先写到同目录下的临时文件，成功后改名为目标文件；失败时删除临时文件。
 * 每个文件的成功/失败和整批结束都在主线程回调。
 */
public class FileDownloader {

    /**
     * 网络错误（连不上、域名无法解析、读写中断等）时的错误码
     */
    public static final int CODE_NETWORK_ERROR = -1;

    /**
     * Shared by every download; the read timeout limits each wait for data, not the whole
     * transfer.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * 所有下载共用的后台线程
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, runnable -> {
        // Daemon threads, so unfinished downloads do not keep the process from exiting.
        Thread thread = new Thread(runnable, "file-downloader");
        thread.setDaemon(true);
        return thread;
    });

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * 一个下载任务：网络地址和本地保存位置
     */
    public static class Task {
        public final String url;
        public final File target;

        public Task(String url, File target) {
            this.url = url;
            this.target = target;
        }
    }

    /**
     * 下载回调（主线程），index 是任务在所提交列表中的下标
     */
    public interface Listener {
        void onFileSuccess(int index);

        void onFileFailed(int index, int code, String message);

        void onAllDone();
    }

    private volatile boolean mReleased = false;
    private final List<Call> mCalls = new ArrayList<>();

    /**
     * 下载一批文件；整批结束（每个文件都已回调）后回调 onAllDone
     */
    public void download(List<Task> tasks, Listener listener) {
        // Copied so later changes to the caller's list cannot shift indexes. An empty list still
        // reports onAllDone, posted to the main thread and never called inline.
        final List<Task> batch = new ArrayList<>(tasks);
        if (batch.isEmpty()) {
            post(listener::onAllDone);
            return;
        }
        final AtomicInteger remaining = new AtomicInteger(batch.size());
        for (int i = 0; i < batch.size(); i++) {
            final int index = i;
            final Task task = batch.get(i);
            // Up to three files download at once and the rest wait in the pool's queue, so results
            // arrive in completion order, not list order.
            EXECUTOR.execute(() -> {
                Failure failure = fetch(task);
                if (failure == null) {
                    post(() -> listener.onFileSuccess(index));
                } else {
                    post(() -> listener.onFileFailed(index, failure.code, failure.message));
                }
                // Each worker posts its own file result before it decrements, and every post goes
                // to the same main-thread queue, so onAllDone always runs after every file
                // callback. For example, with 2 tasks the count goes 2→1 and posts nothing, then
                // 1→0 posts onAllDone behind both results.
                if (remaining.decrementAndGet() == 0) {
                    post(listener::onAllDone);
                }
            });
        }
    }

    /**
     * 停止：取消进行中的请求，之后不再回调
     */
    public void release() {
        // Set before cancelling, so tasks still queued fail at once in fetch, and callbacks
        // already posted are dropped when they reach the main thread.
        mReleased = true;
        synchronized (mCalls) {
            for (Call call : mCalls) {
                // A cancelled call makes execute throw IOException in its worker, which becomes a
                // -1 Failure that is never delivered.
                call.cancel();
            }
            mCalls.clear();
        }
    }

    private void post(Runnable runnable) {
        MAIN_HANDLER.post(() -> {
            if (!mReleased) {
                runnable.run();
            }
        });
    }

    /**
     * 一个文件的失败：HTTP 状态码（网络错误为 -1）和信息
     */
    private static class Failure {
        final int code;
        final String message;

        Failure(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * 下载一个文件
     *
     * @return null 表示成功
     */
    private Failure fetch(Task task) {
        if (mReleased) {
            return new Failure(CODE_NETWORK_ERROR, "下载已停止");
        }
        // Made absolute so a relative target such as "a.mp3" still has a parent directory; dir is
        // null only when the target is a filesystem root.
        File dir = task.target.getAbsoluteFile().getParentFile();
        File temp = null;
        Call call = null;
        try {
            call = CLIENT.newCall(new Request.Builder().url(task.url).build());
            synchronized (mCalls) {
                mCalls.add(call);
            }
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    // When the server sends no reason phrase, the status is used as the message,
                    // e.g. 404 gives "HTTP 404".
                    return new Failure(response.code(), response.message().isEmpty()
                            ? "HTTP " + response.code() : response.message());
                }
                // 其他线程可能同时在建同一目录，所以以建完后目录是否存在为准
                if (dir != null && !dir.mkdirs() && !dir.isDirectory()) {
                    return new Failure(CODE_NETWORK_ERROR, "无法创建目录 " + dir);
                }
                // The temp file sits in the target's directory so the rename stays on one
                // filesystem. The "dl_" prefix meets createTempFile's three-character minimum, and
                // the random part keeps two downloads of the same target from sharing a temp file.
                temp = File.createTempFile("dl_" + task.target.getName(), ".tmp", dir);
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
            // Parsed as (exists && !delete) || !rename: an existing target is deleted first. If
            // the delete or the rename fails, temp stays set and finally removes it.
            if (task.target.exists() && !task.target.delete() || !temp.renameTo(task.target)) {
                return new Failure(CODE_NETWORK_ERROR, "无法保存文件 " + task.target);
            }
            // Clearing temp marks success, so finally keeps the renamed file.
            temp = null;
            return null;
        } catch (IOException | IllegalArgumentException e) {
            // IllegalArgumentException covers a malformed URL that Request.Builder.url rejects;
            // both kinds are reported as -1 with the exception text.
            return new Failure(CODE_NETWORK_ERROR, e.toString());
        } finally {
            if (temp != null) {
                temp.delete();
            }
            if (call != null) {
                synchronized (mCalls) {
                    // Removed on success and on failure alike, so mCalls holds only calls still
                    // running.
                    mCalls.remove(call);
                }
            }
        }
    }
}
