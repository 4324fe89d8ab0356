/*
 * Retrofit interface for system info, user info, the paged paper list and mock-exam records and
 * reports. Callers pass all parameters as a query map, and the returned observables carry no
 * schedulers, so each caller sets threads before subscribing.
 */
package com.ixnevel.mockexam.data.api;

import com.ixnevel.corelib.core.network.RetrofitClient;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.mockexam.entity.MockExamItemPagerEntity;
import com.ixnevel.mockexam.entity.MockExamRecordsEntity;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 模考接口（基础信息、用户信息、试卷列表、记录）
 */
public interface MockExamApiManager {

    static MockExamApiManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 基础信息（系统信息）
     */
    @GET("system/info")
    Observable<List<SystemInfoEntity>> getBaseInfo(@QueryMap Map<String, String> params);

    /**
     * 用户信息
     */
    @GET("user/info")
    Observable<UserInfoSettingEntity> getUserInfo(@QueryMap Map<String, String> params);

    /**
     * 某地区的试卷列表，分页
     */
    @GET("mockexam/list")
    Observable<MockExamItemPagerEntity> getExamList(@QueryMap Map<String, String> params);

    /**
     * 已完成（已评分）的模考记录，分页
     */
    @GET("mockexam/records/completed")
    Observable<List<MockExamRecordsEntity>> getCompletedRecords(@QueryMap Map<String, String> params);

    /**
     * 批改记录（含评分中），分页
     */
    @GET("mockexam/records/pending")
    Observable<List<MockExamRecordsEntity>> getPendingRecords(@QueryMap Map<String, String> params);

    /**
     * 查询一个批改任务的成绩：task_id
     */
    @GET("mockexam/records/task_score")
    Observable<MockExamRecordsEntity> getTaskScore(@QueryMap Map<String, String> params);

    /**
     * 一条记录的成绩单：id
     */
    @GET("mockexam/records/report")
    Observable<MockExamRecordsEntity> getSchoolReport(@QueryMap Map<String, String> params);

    final class Holder {
        /**
         * Built once on the first getInstance call through JVM class initialisation, then shared
         * by every caller.
         */
        static final MockExamApiManager INSTANCE = RetrofitClient.create(MockExamApiManager.class);
    }
}
