/*
 * ARouter navigation callback that logs the route path: a warning when no page matches it, and an
 * info line when the page opened.
 */
package com.galnerex.common.callback;

import android.util.Log;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;

/**
 * 路由回调：页面不在本程序中时记录路径，子类在 onLost 中处理
 */
public class RouteLostCallback extends NavCallback {

    @Override
    public void onLost(Postcard postcard) {
        Log.w("RouteLostCallback", "route not found: " + postcard.getPath());
    }

    @Override
    public void onArrival(Postcard postcard) {
        Log.i("RouteLostCallback", "route opened: " + postcard.getPath());
    }
}
