/*
 * Callback interface that receives the ResultEntity once an evaluation ends or fails.
 */
package com.xs.impl;

import com.a.ResultEntity;

/**
 * 评测结束（出错或结束）时的回调
 */
public interface OnEndCallback {
    void onEnd(ResultEntity resultEntity);
}
