/*
 * Wraps FileDownloader with two lists kept index-aligned, so a task's position gives back its
 * type. start needs init first, since mDownloader is only created there. start copies both lists,
 * so a later reset or add does not affect a running download. All callbacks are dropped once the
 * Activity is finishing.
 */
package com.ixnevel.dubbing.download;

import android.app.Activity;

import com.ixnevel.corelib.core.download.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 配音文件下载：原视频和配音音频两个任务，在共用下载引擎 FileDownloader 上运行。
 * <p>
 * 用法：init → setDownloadListener → reset → addVideoTask / addAudioTask → start；页面销毁时 release。
 * 每个文件成功回调一次；全部结束后，全部成功回调 downloadFileAllSuccess，
 * 否则回调一次 downloadFileFailed（第一个失败任务的类型），此时两个任务都已结束，调用方可以放心删除文件。
 */
public class DownloadManager {

    private final Activity mActivity;
    private FileDownloader mDownloader;
    private DownloadListener mListener;
    /**
     * Entry i of mTypes is the type of task i in mTasks; only addTask and reset touch these lists,
     * and always both together.
     */
    private final List<Integer> mTypes = new ArrayList<>();
    private final List<FileDownloader.Task> mTasks = new ArrayList<>();

    public DownloadManager(Activity activity) {
        mActivity = activity;
    }

    public void init() {
        mDownloader = new FileDownloader();
    }

    public void setDownloadListener(DownloadListener listener) {
        mListener = listener;
    }

    /**
     * 清空待下载的任务
     */
    public void reset() {
        mTypes.clear();
        mTasks.clear();
    }

    public void addVideoTask(int type, String url, String savePath) {
        // Video and audio tasks are stored the same way; only the type passed in tells them apart.
        addTask(type, url, savePath);
    }

    public void addAudioTask(int type, String url, String savePath) {
        addTask(type, url, savePath);
    }

    private void addTask(int type, String url, String savePath) {
        mTypes.add(type);
        mTasks.add(new FileDownloader.Task(url, new File(savePath)));
    }

    /**
     * 开始下载已添加的任务
     */
    public void start() {
        final List<Integer> types = new ArrayList<>(mTypes);
        final List<FileDownloader.Task> tasks = new ArrayList<>(mTasks);
        // A one-element array so the anonymous listener can update it; it stays null when nothing
        // fails.
        final Integer[] firstFailedType = {null};
        mDownloader.download(tasks, new FileDownloader.Listener() {
            @Override
            public void onFileSuccess(int index) {
                if (mListener != null && !mActivity.isFinishing()) {
                    // Type and task are looked up by the index that FileDownloader reports, which
                    // refers to the copied lists.
                    mListener.downloadFileSuccess(types.get(index), tasks.get(index).target.getPath(), tasks.get(index).url);
                }
            }

            @Override
            public void onFileFailed(int index, int code, String message) {
                // Later failures are ignored; only the type of the first failing task is reported.
                if (firstFailedType[0] == null) {
                    firstFailedType[0] = types.get(index);
                }
            }

            @Override
            public void onAllDone() {
                // With no listener or a finishing Activity, the final result is dropped silently.
                if (mListener == null || mActivity.isFinishing()) {
                    return;
                }
                if (firstFailedType[0] != null) {
                    mListener.downloadFileFailed(firstFailedType[0]);
                } else {
                    mListener.downloadFileAllSuccess();
                }
            }
        });
    }

    /**
     * 停止下载，之后不再回调
     */
    public void release() {
        if (mDownloader != null) {
            // Does nothing before init.
            mDownloader.release();
        }
    }

    /**
     * 下载回调（主线程）
     */
    public interface DownloadListener {
        /**
         * @param downloadFileType 任务类型
         * @param filePath         本地保存路径
         * @param downloadPath     网络地址
         */
        void downloadFileSuccess(int downloadFileType, String filePath, String downloadPath);

        void downloadFileAllSuccess();

        void downloadFileFailed(int downloadFileType);
    }
}
