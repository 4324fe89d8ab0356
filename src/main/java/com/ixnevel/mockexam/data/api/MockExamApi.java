/*
 * Retrofit interface for mock-exam screening, the paper home page, publishing, starting and the
 * paper text. One instance is created by RetrofitClient through the Holder class; every method
 * except getTestPaper returns an observable with no schedulers, so callers choose threads
 * themselves.
 */
package com.ixnevel.mockexam.data.api;

import com.ixnevel.corelib.core.network.RetrofitClient;
import com.ixnevel.mockexam.entity.address.ScreeningEntity;
import com.ixnevel.mockexam.entity.answer.AnswerHomeEntity;
import com.ixnevel.mockexam.entity.testpager.StartTestPagerEntity;
import com.ixnevel.mockexam.entity.testpager.StatusEntity;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * 模考接口（筛选条件、答题）
 */
public interface MockExamApi {

    static MockExamApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * 筛选条件：已选地区和可选地区
     */
    @GET("mockexam/screening")
    Observable<ScreeningEntity> getScreeningCondition(@QueryMap Map<String, String> params);

    /**
     * 试卷首页：试卷信息和各大题
     */
    @GET("mockexam/answer_home")
    Observable<AnswerHomeEntity> getAnswerHome(@QueryMap Map<String, String> params);

    /**
     * 发布考试：status 1、2 可开始，3、4 还有未完成的考试
     */
    @FormUrlEncoded
    @POST("mockexam/publish")
    Observable<StatusEntity> publishExam(@Query("access-token") String accessToken, @FieldMap Map<String, String> params);

    /**
     * 开始考试：剩余时间和上次做到的题
     */
    @GET("mockexam/start")
    Observable<StartTestPagerEntity> startTestPaper(@QueryMap Map<String, String> params);

    /**
     * 试卷原文（JSON 文本，由 TestPaperParser 解析）
     */
    @GET("mockexam/paper")
    Observable<String> getTestPaperText(@QueryMap Map<String, String> params);

    /**
     * 试卷原文，在 io 线程请求、主线程回调（调用方直接订阅）
     */
    default Observable<String> getTestPaper(Map<String, String> params) {
        // Subscribing on io and observing on the main thread here lets callers update views
        // directly in their subscriber.
        return getTestPaperText(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    final class Holder {
        /**
         * Created when Holder is first used, that is on the first getInstance call, and the JVM
         * class initialisation makes this happen once.
         */
        static final MockExamApi INSTANCE = RetrofitClient.create(MockExamApi.class);
    }
}
