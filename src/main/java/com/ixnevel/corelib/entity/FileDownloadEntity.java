/*
 * Holds one download item and builds its local path under the app's files directory from the path
 * part of the URL.
 */
package com.ixnevel.corelib.entity;

import android.content.Context;
import android.net.Uri;

import java.io.File;

/**
 * 下载项：编号、网络地址和本地保存路径
 */
public class FileDownloadEntity {

    /**
     * 下载文件在应用 files 目录下的子目录
     */
    public static final String DOWNLOAD_DIR = "download";

    private String id;
    private String url;
    private String filePath;

    /**
     * 设置下载信息：文件保存到应用 files 目录下的 download/，路径取自网址的路径部分
     * （如 http://host/a/b.mp3 → files/download/a/b.mp3）
     */
    public void setFileDownloadInfo(Context context, String id, String url) {
        this.id = id;
        this.url = url;
        StringBuilder name = new StringBuilder();
        for (String segment : Uri.parse(url).getPathSegments()) {
            // Empty, "." and ".." segments are dropped, so every remaining segment is a real child
            // and the path stays under download/; e.g. /a/../b.mp3 gives download/a/b.mp3.
            if (segment.isEmpty() || segment.equals(".") || segment.equals("..")) {
                continue;
            }
            if (name.length() > 0) {
                name.append(File.separator);
            }
            // Segments arrive decoded, so an encoded slash would add a level; replacing it keeps
            // one level per segment, e.g. x%2Fy.mp3 becomes x_y.mp3.
            name.append(segment.replace(File.separatorChar, '_'));
        }
        if (name.length() == 0) {
            name.append(id);
        }
        File dir = new File(context.getFilesDir(), DOWNLOAD_DIR);
        this.filePath = new File(dir, name.toString()).getPath();
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    @Override
    public String toString() {
        return "FileDownloadEntity{id='" + id + "', url='" + url + "', filePath='" + filePath + "'}";
    }
}
