/*
 * Downloads a batch of files by turning each FileDownloadEntity into a FileDownloader.Task, then
 * maps the engine's per-index results back to the entities. One FileDownloader is kept per
 * manager, and every batch reports to the same callback.
 */
package com.ixnevel.corelib.core;

import com.ixnevel.corelib.core.download.FileDownloader;
import com.ixnevel.corelib.entity.FileDownloadEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 批量文件下载：在共用下载引擎 FileDownloader 上，以 FileDownloadEntity 为单位回调
 */
public class DownLoadeManagerNew {

    private final OnDownLoadCallback mCallback;
    private final FileDownloader mDownloader = new FileDownloader();

    public DownLoadeManagerNew(OnDownLoadCallback callback) {
        mCallback = callback;
    }

    /**
     * 下载一批文件：每个文件回调一次，全部结束后回调 downloadCompleted
     */
    public void downloadFiles(ArrayList<FileDownloadEntity> list) {
        // Copied so later changes to the caller's list can't shift the indices the listener uses.
        final ArrayList<FileDownloadEntity> batch = new ArrayList<>(list);
        List<FileDownloader.Task> tasks = new ArrayList<>();
        // Tasks are added in batch order, so index i in the listener means batch.get(i).
        for (FileDownloadEntity entity : batch) {
            tasks.add(new FileDownloader.Task(entity.getUrl(), new File(entity.getFilePath())));
        }
        mDownloader.download(tasks, new FileDownloader.Listener() {
            @Override
            public void onFileSuccess(int index) {
                mCallback.downloadFilesSuccess(batch.get(index));
            }

            @Override
            public void onFileFailed(int index, int code, String message) {
                mCallback.downloadFilesFailed(code, message, batch.get(index));
            }

            @Override
            public void onAllDone() {
                // Receives the copy, not the list the caller passed.
                mCallback.downloadCompleted(batch);
            }
        });
    }

    /**
     * 下载回调（主线程）
     */
    public interface OnDownLoadCallback {
        void downloadFilesSuccess(FileDownloadEntity fileDownloadEntity);

        void downloadFilesFailed(int code, String message, FileDownloadEntity fileDownloadEntity);

        void downloadCompleted(ArrayList<FileDownloadEntity> list);
    }
}
