package com.ixnevel.corelib.core.oldnetwork;

import com.example.ui.entity.UserLoginEntity;
import com.google.gson.JsonElement;
import com.ixnevel.corelib.core.AppConfigs;
import com.ixnevel.corelib.core.network.ApiException;
import com.ixnevel.corelib.core.network.RetrofitClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 旧的网络请求工具：每个 send 方法发一个表单请求，结果在主线程交给 {@link #mOnHttpCallBack}。
 */
public class RequestUtil {

    /**
     * 结果回调（收到结果时才读取，可以在发请求后再设置）
     */
    public OnHttpCallBack mOnHttpCallBack;

    private static final FormApi FORM_API = RetrofitClient.create(AppConfigs.API_BASE_URL, FormApi.class);

    public static RequestUtil newInstance() {
        return new RequestUtil();
    }

    /**
     * 登录
     */
    public void sendLoginRequest(String username, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        send(RequestTypeEnum.LOGIN, "user/login", params, UserLoginEntity.class);
    }

    /**
     * 向原生接口地址下的 path 发表单请求，把外壳里的 data 转成 resultType 后回调
     */
    @SuppressWarnings("unchecked")
    private void send(RequestTypeEnum requestType, String path, Map<String, String> params, Type resultType) {
        FORM_API.post(AppConfigs.NATIVE_URL + path, params)
                .map(data -> (Object) RetrofitClient.GSON.fromJson(data, resultType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (mOnHttpCallBack != null) {
                        mOnHttpCallBack.onSuccessful(requestType, result);
                    }
                }, e -> {
                    if (mOnHttpCallBack != null) {
                        mOnHttpCallBack.onFaild(ApiException.from(e).getMessage());
                    }
                });
    }

    /**
     * 请求结果回调
     */
    public interface OnHttpCallBack<T> {
        void onFaild(String message);

        void onSuccessful(RequestTypeEnum requestType, T result);
    }

    /**
     * 表单请求（地址是完整地址，所以系统信息换了接口地址后也用新地址）
     */
    interface FormApi {
        @FormUrlEncoded
        @POST
        Observable<JsonElement> post(@Url String url, @FieldMap Map<String, String> params);
    }
}
