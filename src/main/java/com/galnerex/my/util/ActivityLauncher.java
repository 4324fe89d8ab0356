/*
 * Starts an activity of the given class from the given activity, copying extras into the intent
 * only when a bundle is passed.
 */
package com.galnerex.my.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 打开本模块的页面
 */
public class ActivityLauncher {

    private ActivityLauncher() {
    }

    /**
     * @param extras 传给页面的参数，可为 null
     */
    public static void start(Activity activity, Class<? extends Activity> target, Bundle extras) {
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }
}
