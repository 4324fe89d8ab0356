package com.galnerex.ysd;

import android.app.Application;

import com.alibaba.android.arouter.launcher.ARouter;
import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * 应用入口：初始化图片加载（Fresco）和路由（ARouter）
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        ARouter.init(this);
    }
}
