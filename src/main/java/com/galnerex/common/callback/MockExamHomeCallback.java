package com.galnerex.common.callback;

/**
 * 模考首页对外提供的操作
 */
public interface MockExamHomeCallback {

    /**
     * 重新获取用户信息（之后刷新试卷列表）
     */
    void loadUserInfo();
}
