/*
 * Formats second counts for display: a readable Chinese duration, or a clock-style countdown.
 */
package com.ixnevel.mockexam.utils;

import java.util.Locale;

/**
 * 时长显示工具，时长单位为秒
 */
public class TimeUtils {

    private TimeUtils() {
    }

    /**
     * 时长文字：如 1800 → "30分钟"，5430 → "1小时30分30秒"，45 → "45秒"；不足 1 秒为 "0分钟"
     */
    public static String getTimeLength(long seconds) {
        if (seconds <= 0) {
            return "0分钟";
        }
        // For example, 3600 gives 1, 0, 0 and yields "1小时", and 3605 yields "1小时5秒" with no
        // minutes part.
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        long rest = seconds % 60;
        StringBuilder text = new StringBuilder();
        if (hours > 0) {
            text.append(hours).append("小时");
        }
        if (minutes > 0) {
            // 后面还有秒时写"分"，否则写"分钟"
            text.append(minutes).append(rest > 0 ? "分" : "分钟");
        }
        if (rest > 0) {
            text.append(rest).append("秒");
        }
        return text.toString();
    }

    /**
     * 倒计时文字：mm:ss，一小时以上为 h:mm:ss；负数按 0
     */
    public static String getCountdown(long seconds) {
        long value = Math.max(seconds, 0);
        long hours = value / 3600;
        if (hours > 0) {
            // 3725 seconds gives "1:02:05". Below an hour, 125 gives "02:05" and -3 gives "00:00".
            // Locale.US keeps the digits ASCII whatever the device language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, value % 3600 / 60, value % 60);
        }
        return String.format(Locale.US, "%02d:%02d", value / 60, value % 60);
    }
}
