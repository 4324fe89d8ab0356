/*
 * Checks how TimeUtils words a duration given in seconds and how it formats an answer countdown.
 */
package com.ixnevel.mockexam.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * 时长文字（试卷首页的预计用时）和答题倒计时
 */
public class TimeUtilsTest {

    @Test
    public void timeLength() {
        assertEquals("30分钟", TimeUtils.getTimeLength(1800));
        assertEquals("1小时", TimeUtils.getTimeLength(3600));
        // 5430 s is 3600 + 1800 + 30, so 30分30秒 follows 1小时.
        assertEquals("1小时30分30秒", TimeUtils.getTimeLength(5430));
        assertEquals("1分30秒", TimeUtils.getTimeLength(90));
        assertEquals("45秒", TimeUtils.getTimeLength(45));
        assertEquals("0分钟", TimeUtils.getTimeLength(0));
    }

    @Test
    public void countdown() {
        assertEquals("19:59", TimeUtils.getCountdown(1199));
        // Under an hour the format is mm:ss; from an hour up it is h:mm:ss, so 3661 s gives
        // 1:01:01.
        assertEquals("1:01:01", TimeUtils.getCountdown(3661));
        assertEquals("00:00", TimeUtils.getCountdown(-5));
    }
}
