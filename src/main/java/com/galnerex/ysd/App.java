/*
 * Sets up the app's stores, the data manager, Fresco and ARouter once when the process starts.
 * UserInfoStore.init must run here before any of its getters or setters are used.
 */
package com.galnerex.ysd;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.galnerex.data.DataManager;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.UserInfoStore;

/**
 * 应用入口：初始化设置存储、图片加载（Fresco）和路由（ARouter）
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.init(this);
        UserInfoStore.init(this);
        DataManager.getInstance().init(this);
        Fresco.initialize(this);
        ARouter.init(this);
    }
}
