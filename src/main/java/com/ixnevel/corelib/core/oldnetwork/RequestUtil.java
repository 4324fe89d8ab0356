/*
 * Older request helper. Each send method builds a map of form fields and passes it to send, which
 * posts it through one shared FormApi, converts the unwrapped data to the given result type, and
 * hands it to mOnHttpCallBack on the main thread tagged with a RequestTypeEnum. On failure the
 * callback gets only the message from ApiException.from: the server's refusal text, or a fixed
 * network or parse message. An instance holds nothing but its callback, so several requests can
 * share one, with the enum tag telling their results apart.
 */
package com.ixnevel.corelib.core.oldnetwork;

import com.example.ui.entity.UserLoginEntity;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.ixnevel.corelib.core.AppConfigs;
import com.ixnevel.corelib.core.network.ApiException;
import com.ixnevel.corelib.core.network.RetrofitClient;
import com.ixnevel.corelib.entity.StudySectionEntity;
import com.ixnevel.corelib.entity.data.DubbingVideoListData;
import com.ixnevel.corelib.entity.dub.VideoDubbingEntity;
import com.ixnevel.corelib.entity.dub.VideoDubbingInfoEntity;
import com.ixnevel.corelib.entity.dub.VideoDubrecordEntity;
import com.ixnevel.corelib.entity.data.UserInfoData;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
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
        // The path is relative; send joins it to NATIVE_URL.
        send(RequestTypeEnum.LOGIN, "user/login", params, UserLoginEntity.class);
    }

    /**
     * 修改姓名，结果是修改后的用户数据（UserInfoData）
     */
    public void sendMdifyNameRequest(String token, int userId, String name) {
        Map<String, String> params = new HashMap<>();
        params.put("access-token", token);
        // Converted to a string because the form map holds only strings.
        params.put("user_id", String.valueOf(userId));
        params.put("truename", name);
        send(RequestTypeEnum.MODIFY_NAME, "user/modify-name", params, UserInfoData.class);
    }

    /**
     * 换班级，结果是修改后的用户数据（UserInfoData）
     */
    public void sendModifyClassRequest(String token, String classId) {
        Map<String, String> params = new HashMap<>();
        params.put("access-token", token);
        params.put("class_id", classId);
        send(RequestTypeEnum.MODIFY_CLASS, "user/modify-class", params, UserInfoData.class);
    }

    /**
     * 配音视频的筛选条件（学段、分类）
     */
    public void sendVideoGetQuery(String token) {
        Map<String, String> params = new HashMap<>();
        params.put("access-token", token);
        send(RequestTypeEnum.VIDEO_GET_QUERY, "video/query", params, StudySectionEntity.class);
    }

    /**
     * 配音视频列表的一页，按学段、分类筛选（"0" 为全部）
     */
    public void sendVideoIndexList(String token, String periodId, String typeId, String page) {
        Map<String, String> params = new HashMap<>();
        params.put("access-token", token);
        params.put("period_id", periodId);
        params.put("type_id", typeId);
        params.put("page", page);
        send(RequestTypeEnum.VIDEO_INDEX_LIST, "video/index", params, DubbingVideoListData.class);
    }

    /**
     * 一个视频的配音数据（字幕句子、视频和封面地址）
     */
    public void sendVideoDubbingInfo(String token, String videoKey) {
        Map<String, String> params = new HashMap<>();
        params.put("access-token", token);
        params.put("video_key", videoKey);
        send(RequestTypeEnum.VIDEO_DUBBING_INFO, "video/info", params, VideoDubbingEntity.class);
    }

    /**
     * 我的配音记录的一页，page 从 1 开始
     */
    public void sendVideoDubrecordIndex(String token, String page) {
        Map<String, String> params = new HashMap<>();
        params.put("access-token", token);
        params.put("page", page);
        send(RequestTypeEnum.VIDEO_UDUBRECORD_LIST, "video/dubrecord-index", params,
                new TypeToken<List<VideoDubrecordEntity>>() { }.getType());
    }

    /**
     * 一条配音记录的内容（原视频、配音音频地址，各句得分）
     */
    public void sendvideoDubrecordContent(String token, String dubrecordId) {
        Map<String, String> params = new HashMap<>();
        params.put("access-token", token);
        params.put("dubrecord_id", dubrecordId);
        send(RequestTypeEnum.VIDEO_DUBRECORD_CONTENT, "video/dubrecord-content", params, VideoDubbingInfoEntity.class);
    }

    /**
     * 向原生接口地址下的 path 发表单请求，把外壳里的 data 转成 resultType 后回调
     */
    @SuppressWarnings("unchecked")
    private void send(RequestTypeEnum requestType, String path, Map<String, String> params, Type resultType) {
        // The JsonElement from FormApi is already the data member, since the envelope converter
        // unwrapped it. map runs on the io thread because subscribeOn applies upstream, and a Gson
        // error there reaches the error branch as a parse failure.
        FORM_API.post(AppConfigs.NATIVE_URL + path, params)
                .map(data -> (Object) RetrofitClient.GSON.fromJson(data, resultType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The raw callback type makes result an Object; receivers cast it by
                    // requestType, e.g. LOGIN gives a UserLoginEntity and MODIFY_NAME gives a
                    // UserInfoData.
                    if (mOnHttpCallBack != null) {
                        mOnHttpCallBack.onSuccessful(requestType, result);
                    }
                }, e -> {
                    if (mOnHttpCallBack != null) {
                        // Only the message reaches the callback; the code and the network flag are
                        // dropped.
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
