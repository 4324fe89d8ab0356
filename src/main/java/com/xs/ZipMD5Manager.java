/*
 * Extracts a resource zip, read either from assets or from a file path, into a directory named
 * after the zip (without its extension) under AiUtil.getFilesDir. Both public overloads share
 * getResourceDir, unzip and onError, and both return the target directory even when extraction
 * failed. The caller must therefore rely on the callback, or on the exception raised when there is
 * no callback, to learn about a failure. Existing files with the same names are overwritten, and
 * files outside the archive are left in place.
 */
package com.xs;

import android.content.Context;
import android.util.Log;

import com.a.OffLineType;
import com.xs.utils.AiUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 本地评测资源包的解压：把资源 zip（assets 中的或用户给的文件）解到私有文件目录下同名目录
 */
public class ZipMD5Manager {
    private static final String TAG = "ZipMD5Manager";

    private final Context mContext;

    public interface DecErrorCallback {
        void decErrorCallback();
    }

    public ZipMD5Manager(Context context) {
        // Only the application context is kept, so the object doesn't hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * 解压用户指定路径的资源包
     *
     * @return 解压目录；解压失败时先回调 callback（为空则抛出异常），再返回该目录
     */
    public File unzipResourceFile(String zipName, String userZipPath, OffLineType offLineType, DecErrorCallback callback) {
        File dir = getResourceDir(zipName);
        try (InputStream in = new FileInputStream(userZipPath)) {
            unzip(in, dir);
        } catch (IOException e) {
            onError(zipName + " (" + userZipPath + ")", e, callback);
        }
        return dir;
    }

    /**
     * 解压 assets 中的资源包
     *
     * @return 解压目录；assets 中没有该包或解压失败时先回调 callback（为空则抛出异常），再返回该目录
     */
    public File unzipResourceFile(String zipName, OffLineType offLineType, DecErrorCallback callback) {
        File dir = getResourceDir(zipName);
        try (InputStream in = mContext.getAssets().open(zipName)) {
            unzip(in, dir);
        } catch (IOException e) {
            onError(zipName, e, callback);
        }
        return dir;
    }

    private File getResourceDir(String zipName) {
        // For example, "eval.zip" maps to the directory "eval", while a name without the suffix is
        // used as is.
        String name = zipName.endsWith(".zip") ? zipName.substring(0, zipName.length() - 4) : zipName;
        return new File(AiUtil.getFilesDir(mContext), name);
    }

    private void onError(String what, IOException e, DecErrorCallback callback) {
        Log.e(TAG, "unzip failed: " + what, e);
        // Without a callback, the failure becomes an unchecked IllegalStateException and the
        // caller never receives a directory. With a callback, the method returns normally after
        // invoking it.
        if (callback == null) {
            throw new IllegalStateException("resource zip unavailable: " + what, e);
        }
        callback.decErrorCallback();
    }

    private void unzip(InputStream in, File dir) throws IOException {
        // The trailing separator means a sibling directory such as "evalx" does not pass a prefix
        // check meant for "eval".
        String root = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File out = new File(dir, entry.getName());
                // Entries whose resolved path falls outside the target directory abort the whole
                // extraction with an IOException; files written before that entry stay on disk.
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parent directories are created for every file, because archives may list files
                // without listing their directory entries first.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // read returns -1 at the end of the current entry, which ends this loop;
                    // getNextEntry then moves on to the next entry.
                    while ((len = zip.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        }
    }
}
