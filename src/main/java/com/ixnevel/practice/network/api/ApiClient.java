/*
 * Process-wide singleton that creates the Retrofit interface for the practice-page endpoints on
 * demand. Every public call goes through api(), which compares the base address it last used with
 * the current AppConfigs.NATIVE_URL and rebuilds the interface when they differ. As a result, a
 * request always targets the address configured at the moment it is made. Callers supply their own
 * query or header maps; nothing is added here.
 */
package com.ixnevel.practice.network.api;

import com.ixnevel.corelib.core.AppConfigs;
import com.ixnevel.corelib.core.network.RetrofitClient;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

/**
 * 练习页的接口：系统信息、用户信息
 */
public class ApiClient {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ApiClient INSTANCE = new ApiClient();

    private String mBaseUrl;
    private Api mApi;

    interface Api {
        @GET("system/info")
        Observable<List<SystemInfoEntity>> getSystemInfo(@QueryMap Map<String, String> params);

        @GET("user/info")
        Observable<UserInfoSettingEntity> getUserInfo(@HeaderMap Map<String, String> header);
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * 接口地址随系统信息改变（AppConfigs.NATIVE_URL），改变后重新创建
     */
    private synchronized Api api() {
        // Synchronized so that concurrent first calls, or calls made right after an address
        // change, don't build the interface twice or see mBaseUrl and mApi out of step.
        if (mApi == null || !AppConfigs.NATIVE_URL.equals(mBaseUrl)) {
            mBaseUrl = AppConfigs.NATIVE_URL;
            mApi = RetrofitClient.create(mBaseUrl, Api.class);
        }
        return mApi;
    }

    /**
     * 系统信息：app_id、mobile_sys、size、app_version
     */
    public Observable<List<SystemInfoEntity>> getSystemInfo(Map<String, String> params) {
        return api().getSystemInfo(params);
    }

    /**
     * 用户信息：请求头 access-token
     */
    public Observable<UserInfoSettingEntity> getUserInfo(Map<String, String> header) {
        return api().getUserInfo(header);
    }
}
