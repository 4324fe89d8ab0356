/*
 * Process-wide holder of one MockExamHomeCallback. setCallback replaces the previous callback, and
 * getCallback returns null until one is set or after null is set.
 */
package com.galnerex.common.data;

import com.galnerex.common.callback.MockExamHomeCallback;

/**
 * 保存当前的模考首页回调
 */
public class MockExamHomeCallbackHolder {

    private static final MockExamHomeCallbackHolder INSTANCE = new MockExamHomeCallbackHolder();

    private MockExamHomeCallback callback;

    public static MockExamHomeCallbackHolder getInstance() {
        return INSTANCE;
    }

    public void setCallback(MockExamHomeCallback callback) {
        this.callback = callback;
    }

    public MockExamHomeCallback getCallback() {
        return callback;
    }
}
