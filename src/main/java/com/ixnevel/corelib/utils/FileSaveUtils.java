/*
 * Builds local paths for dubbing files and checks or deletes them; null or empty paths count as
 * absent.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galnerex.common.utils.StoragePathUtils;

import java.io.File;

/**
 * 配音记录文件的本地位置：原视频和配音时下载的放在一起，配音音频放在练习目录
 */
public class FileSaveUtils {

    private FileSaveUtils() {
    }

    public static boolean isFileExists(String path) {
        // Uses isFile, so a directory at the path counts as missing.
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * 原视频的保存路径
     */
    public static String getOrgVideoPath(Context context, String fileName) {
        return StoragePathUtils.getDubbingDir(context) + fileName;
    }

    /**
     * 练习（配音记录）音频的保存路径
     */
    public static String getExercisePath(Context context, String fileName) {
        // Internal storage, created on demand; fileName is appended as given, so a name with
        // separators points into a subdirectory that is not created here.
        File dir = new File(context.getFilesDir(), "exercise");
        dir.mkdirs();
        return new File(dir, fileName).getPath();
    }

    public static void deleteFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            // The delete result is ignored, so a missing file is not an error.
            new File(path).delete();
        }
    }
}
