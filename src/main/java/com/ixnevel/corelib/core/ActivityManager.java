/*
 * Tracks open activities in the order they were added, so they can all be finished together.
 */
package com.ixnevel.corelib.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity栈管理
 */
public class ActivityManager {

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile ActivityManager sInstance;

    private final List<Activity> mActivityStack = new ArrayList<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 入栈
     */
    public synchronized void addActivity(Activity activity) {
        // Null and an activity already in the list are ignored, so each activity appears once.
        if (activity != null && !mActivityStack.contains(activity)) {
            mActivityStack.add(activity);
        }
    }

    /**
     * 出栈
     */
    public synchronized void removeActivity(Activity activity) {
        mActivityStack.remove(activity);
    }

    /**
     * 关闭栈内所有Activity
     */
    public void exitAllActivity() {
        List<Activity> activities;
        synchronized (this) {
            // The list is copied and cleared under the lock, and finish runs on the copy outside
            // it, so removeActivity calls during the loop never touch the list being walked.
            activities = new ArrayList<>(mActivityStack);
            mActivityStack.clear();
        }
        // 从栈顶开始关闭
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
