/*
 * Static logger whose settings apply to the whole process. e writes an error to logcat when that
 * output is on. When file output is on and a log path has been set, e also appends a timestamped
 * line with level and tag to a .txt file named by sFileName in that directory.
 */
package com.xs.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 引擎日志：可输出到 logcat，也可追加写入日志目录下的文件
 */
public class LocalLog {

    private static String sTag = "LocalLog";
    private static String sFileName = "LocalLog";
    private static String sLogPath;
    private static boolean sLogcat = true;
    /**
     * File output is off by default, and e also skips it until setLogPath has supplied a
     * directory.
     */
    private static boolean sWriteFile = false;

    public static void setDefalutTag(String tag) {
        sTag = tag;
    }

    public static void setFileName(String fileName) {
        sFileName = fileName;
    }

    /**
     * @param logcat    是否输出到 logcat
     * @param writeFile 是否写入日志文件
     */
    public static void switchLog(boolean logcat, boolean writeFile) {
        sLogcat = logcat;
        sWriteFile = writeFile;
    }

    public static void setLogPath(String logPath) {
        sLogPath = logPath;
    }

    public static void e(String msg) {
        if (sLogcat) {
            Log.e(sTag, msg);
        }
        if (sWriteFile && sLogPath != null) {
            writeToFile("E", msg);
        }
    }

    /**
     * Synchronized so concurrent errors append whole lines. The directory is created on demand,
     * and the file is opened in append mode for each message.
     */
    private static synchronized void writeToFile(String level, String msg) {
        File dir = new File(sLogPath);
        // If the directory cannot be created, the message is dropped without any further report.
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(new Date());
        try (FileWriter writer = new FileWriter(new File(dir, sFileName + ".txt"), true)) {
            writer.write(time + " " + level + "/" + sTag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(sTag, "write log failed", e);
        }
    }
}
