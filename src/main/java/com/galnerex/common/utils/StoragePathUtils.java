/*
 * Gives directories under the app's files directory, creating them on each call. The paths end in
 * '/' so a file name can be appended directly.
 */
package com.galnerex.common.utils;

import android.content.Context;

import java.io.File;

/**
 * 本地存储位置（应用私有目录下，目录不存在时创建）
 */
public class StoragePathUtils {

    private StoragePathUtils() {
    }

    /**
     * 配音录音的目录（以 / 结尾）
     */
    public static String getRecordDir(Context context) {
        return dir(context, "record");
    }

    /**
     * 配音视频（原视频、干音、合成结果）的目录（以 / 结尾）
     */
    public static String getDubbingDir(Context context) {
        return dir(context, "dubbing");
    }

    private static String dir(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        dir.mkdirs();
        // Example: the name record gives the files directory path followed by /record/.
        return dir.getPath() + "/";
    }
}
