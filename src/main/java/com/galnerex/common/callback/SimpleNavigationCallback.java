package com.galnerex.common.callback;

/**
 * 支付页面的路由回调，与 RouteLostCallback 相同
 */
public class SimpleNavigationCallback extends RouteLostCallback {
}
