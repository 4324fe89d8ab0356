package com.ixnevel.corelib.core.network.observer;

/**
 * 网络请求结果回调（在主线程回调）
 *
 * @param <T> 结果类型（响应外壳里 data 的类型）
 */
public abstract class ObserverCallback<T> {

    /**
     * 请求成功
     *
     * @param result 服务器返回的数据
     */
    public abstract void onSuccess(T result);

    /**
     * 请求失败
     *
     * @param code           服务器返回的 code（网络错误时为 "-1"）
     * @param message        失败原因（服务器拒绝时为服务器的提示）
     * @param isNetworkError 是否是网络错误（连不上、超时等）
     */
    public abstract void onFailure(String code, String message, boolean isNetworkError);
}
