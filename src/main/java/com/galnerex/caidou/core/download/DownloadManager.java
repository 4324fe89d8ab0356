/*
 * Adapts the shared engine's DownLoadeManagerNew to this module's DownloadListener, passing each
 * engine callback on unchanged to the matching listener method. Both download methods end in the
 * same downloadFiles call, so a single file goes through as a batch of one.
 */
package com.galnerex.caidou.core.download;

import com.ixnevel.corelib.core.DownLoadeManagerNew;
import com.ixnevel.corelib.entity.FileDownloadEntity;

import java.util.ArrayList;

/**
 * 文件下载管理：共用下载引擎上的 DownLoadeManagerNew，换成本模块的回调名
 */
public class DownloadManager {

    private final DownLoadeManagerNew mManager;

    public DownloadManager(DownloadListener listener) {
        // One engine per DownloadManager. The listener is captured here and called for every
        // event, so it must not be null.
        mManager = new DownLoadeManagerNew(new DownLoadeManagerNew.OnDownLoadCallback() {
            @Override
            public void downloadFilesSuccess(FileDownloadEntity fileDownloadEntity) {
                listener.onDownloadSuccess(fileDownloadEntity);
            }

            @Override
            public void downloadFilesFailed(int code, String message, FileDownloadEntity fileDownloadEntity) {
                listener.onDownloadFailed(code, message, fileDownloadEntity);
            }

            @Override
            public void downloadCompleted(ArrayList<FileDownloadEntity> list) {
                listener.onAllDownloadsComplete(list);
            }
        });
    }

    /**
     * 下载一个文件（一批只有它一个）
     */
    public void download(FileDownloadEntity entity) {
        // A new one-element list is built on each call, so the given entity is the only item of
        // its batch.
        ArrayList<FileDownloadEntity> list = new ArrayList<>();
        list.add(entity);
        mManager.downloadFiles(list);
    }

    /**
     * 下载一批文件：每个文件回调一次，全部结束后回调 onAllDownloadsComplete
     */
    public void downloadAll(ArrayList<FileDownloadEntity> downloadLists) {
        mManager.downloadFiles(downloadLists);
    }

    /**
     * 下载回调（主线程）
     */
    public interface DownloadListener {
        void onDownloadFailed(int errorCode, String msg, FileDownloadEntity entity);

        void onDownloadSuccess(FileDownloadEntity entity);

        void onAllDownloadsComplete(ArrayList<FileDownloadEntity> downloadLists);
    }
}
