/*
 * File helpers for the engine. They resolve the app's private files directory and report the
 * usable space on the data partition. They also copy an asset into that directory and create a
 * file together with its parent directories. getFilePathFromAssets writes into the directory that
 * getFilesDir returns.
 */
package com.xs.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 引擎用到的文件工具
 */
public class AiUtil {

    /**
     * 应用私有文件目录
     */
    public static File getFilesDir(Context context) {
        return context.getFilesDir();
    }

    /**
     * 数据分区的可用空间（字节）
     */
    public static long getSDAvailableSize() {
        return Environment.getDataDirectory().getUsableSpace();
    }

    /**
     * 把 assets 中的文件拷到私有文件目录，返回拷贝后的路径；assets 中没有该文件时返回 null
     */
    public static String getFilePathFromAssets(Context context, String assetName) {
        // The asset is copied again on every call, overwriting any earlier copy with the same
        // name.
        File target = new File(getFilesDir(context), assetName);
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            // Any IOException, from opening the asset or from writing, is logged as a missing
            // asset and returns null.
            LocalLog.e("asset not found: " + assetName);
            return null;
        }
        return target.getPath();
    }

    /**
     * 文件不存在时创建（连同上级目录）
     */
    public static File createFile(String path) {
        File file = new File(path);
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            // Failures are only logged, so the returned File may not exist and callers have to
            // check it.
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            LocalLog.e("create file failed: " + path);
        }
        return file;
    }
}
