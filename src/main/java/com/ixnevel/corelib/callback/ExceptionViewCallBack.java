package com.ixnevel.corelib.callback;

import android.view.View;

/**
 * 异常视图回调（重试、关闭等）
 */
public interface ExceptionViewCallBack {

    /**
     * @param view   触发的视图
     * @param action 1 重试；2 关闭
     */
    void exceptionViewCallBack(View view, int action);
}
