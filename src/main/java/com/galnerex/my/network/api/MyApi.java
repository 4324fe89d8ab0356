/*
 * Declares the Retrofit endpoints for the user's own account: avatar upload, profile fetch, mobile
 * change and password change, each returning an RxJava Observable. The three POSTs carry the
 * access token in an access-token header, while getUserInfo carries it as an entry in its query
 * map. The two form endpoints send their fields URL-encoded, and the avatar goes as multipart
 * parts.
 */
package com.galnerex.my.network.api;

import com.ixnevel.corelib.core.network.RetrofitClient;
import com.ixnevel.corelib.entity.UpdateUserAvatarEntity;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * 我的模块的接口（原生接口地址下）
 */
public interface MyApi {

    /**
     * Builds the implementation through RetrofitClient.create on every call.
     */
    static MyApi getInstance() {
        return RetrofitClient.create(MyApi.class);
    }

    /**
     * 上传头像（表单项 User[avatar]），返回新头像的地址
     */
    @Multipart
    @POST("user/avatar")
    Observable<UpdateUserAvatarEntity> uploadAvatar(@Header("access-token") String accessToken,
                                                    @PartMap Map<String, RequestBody> params);

    /**
     * 用户信息（参数 access-token）
     */
    @GET("user/info")
    Observable<UserInfoSettingEntity> getUserInfo(@QueryMap Map<String, String> params);

    /**
     * 修改手机号，返回修改后的用户信息
     */
    @FormUrlEncoded
    @POST("user/modify-mobile")
    Observable<UserInfoSettingEntity> modifyMobile(@Header("access-token") String accessToken,
                                                   @Field("mobile") String mobile);

    /**
     * 修改密码，下次登录用新密码
     */
    @FormUrlEncoded
    @POST("user/modify-password")
    Observable<String> modifyPassword(@Header("access-token") String accessToken,
                                      @Field("old_password") String oldPassword,
                                      @Field("new_password") String newPassword);
}
