/*
 * Loads server configuration and the user profile before the web practice page is shown. When
 * logged in, it first fetches system info, caches it as JSON, copies the first entry's app id and
 * URLs into settings, and then fetches user info; otherwise it fetches user info directly. The
 * profile is copied field by field into UserInfoStore, then the practice config is built and the
 * view refreshed. If either request fails, the loading view stays visible and the content is
 * hidden. A MODIFY_CLASS result updates the stored class and school, posts a bus event and reloads
 * the content.
 */
package com.ixnevel.practice;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.galnerex.login.config.SystemInfoHelper;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.baseinfo.SystemInfoEntity;
import com.ixnevel.corelib.entity.data.UserInfoData;
import com.ixnevel.corelib.utils.MobileUtil;
import com.ixnevel.h5.config.PracticeConfig;
import com.ixnevel.h5.ui.BaseH5Fragment;
import com.ixnevel.systeminfo.SystemInfoCache;
import com.ixnevel.practice.network.api.ApiClient;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.CacheStore;
import com.galnerex.data.store.UserInfoStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PracticeFragment extends BaseH5Fragment {


    /**
     * The flag stored here is read back in initConfig and becomes 1 or 0 for PracticeConfig.
     */
    public static PracticeFragment newInstance(boolean isDisplayHomeAsUpEnabled) {
        PracticeFragment fragment = new PracticeFragment();
        Bundle data = new Bundle();
        data.putBoolean("isDisplayHomeAsUpEnabled", isDisplayHomeAsUpEnabled);
        fragment.setArguments(data);

        return fragment;
    }

    /**
     * Defaults to false.
     */
    public static PracticeFragment newInstance() {
        return newInstance(false);
    }

    @Override
    protected void setupViews() {
        // Both setupViews and initData call loadData, so each of these hooks that the base class
        // runs starts its own round of requests.
        super.setupViews();
        loadData();
    }

    @Override
    protected void initData() {
        super.initData();
        loadData();
    }

    private void loadData() {
        if (AppSettings.getInstance().isLoggedIn()) {
            loadBaseInfo();
        } else {
            loadUserInfo();
        }
    }

    /**
     * 加载系统配置信息
     */
    private void loadBaseInfo() {
        // 屏幕分辩率
        String size = MobileUtil.getScreenDpiInfo(getActivity());

        // 创建参数
        Map<String, String> params = new HashMap<>();
        // APPid
        params.put("app_id", AppSettings.getInstance().getAppId());
        // mobile type
        params.put("mobile_sys", "android");
        // screen
        if (!TextUtils.isEmpty(size)) {
            // The size is sent only when MobileUtil returns a non-empty value.
            params.put("size", size);
        }
        params.put("app_version", "1.3.3");

        // 获取数据
        RetrofitRequestManager services = new RetrofitRequestManager<List<SystemInfoEntity>>(getActivity());
        // The observable and callback must be set before subscribe starts the request.
        services.setSourceObservable(ApiClient
                .getInstance()
                .getSystemInfo(params));
        services.setObserverCallback(new ObserverCallback<List<SystemInfoEntity>>() {

            @Override
            public void onSuccess(List<SystemInfoEntity> entity) {
                handleBaseInfo(entity);
            }

            @Override
            public void onFailure(String code, String message, boolean fromCache) {
                Log.w("PracticeFragment", "getBaseInfo onFailure code: " + code);
                // No retry is made here; the loading view stays up and the content stays hidden.
                loadingView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
        });
        services.subscribe();
    }

    private void handleBaseInfo(List<SystemInfoEntity> data) {
        // The JSON is written first because SystemInfoCache reads it back from CacheStore below;
        // it is stored even when the list is null or has several entries.
        CacheStore.getInstance(getActivity()).putSystemInfoJson(new Gson().toJson(data));
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // Only a list of exactly one entry goes on to apply settings and load user info; zero or
        // several entries stop after caching, with the content shown.
        if (data != null && data.size() == 1) {
            // save data
            SystemInfoCache.saveSystemUrls(getActivity());
            SystemInfoHelper.applySystemInfo(getActivity(), SystemInfoHelper.fetchSystemInfoList(getActivity()).get(0));

            // test data from cache
            ArrayList<SystemInfoEntity> testData = SystemInfoCache.getCachedSystemInfo(getActivity());
            Log.w("PracticeFragment", "getBaseInfo onSuccess data: " + testData);

            // load user info
            loadUserInfo();
        }
    }

    public void loadUserInfo() {
        final Map<String, String> header = new HashMap<>();
        // The stored access token is sent as the "access-token" request header.
        header.put("access-token", AppSettings.getInstance().getAccessToken());

        RetrofitRequestManager services = new RetrofitRequestManager<UserInfoSettingEntity>(getActivity());
        services.setSourceObservable(ApiClient
                .getInstance()
                .getUserInfo(header));
        services.setObserverCallback(new ObserverCallback<UserInfoSettingEntity>() {

            @Override
            public void onSuccess(UserInfoSettingEntity entity) {
                handleUserInfo(entity);
            }

            @Override
            public void onFailure(String code, String message, boolean fromCache) {
                Log.w("PracticeFragment", "getUserInfo onFailure code: " + code);
                loadingView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
        });
        services.subscribe();
    }

    private void handleUserInfo(UserInfoSettingEntity entity) {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        // save data
        UserInfoStore user = UserInfoStore.getInstance();
        user.setId(entity.id);
        user.setMobile(entity.mobile);
        user.setUsername(entity.username);
        user.setTrueName(entity.truename);
        user.setSex(entity.sex);
        user.setAvatar(entity.avatar);
        user.setRole(entity.role);
        user.setVip(entity.isVip);
        user.setVipEndTime(entity.vipEndtime);
        user.setStudentId(entity.studentId);
        user.setStudentState(entity.studentState);
        user.setSchoolId(entity.schoolId);
        user.setSchoolName(entity.schoolName);
        user.setClassId(entity.classId);
        user.setClassName(entity.className);
        user.setGradeId(entity.gradeId);
        user.setGradeName(entity.gradeName);
        user.setVersionId(entity.versionId);
        user.setPeriod(entity.period);
        user.setPeriodName(entity.periodName);

        // The store is filled before initConfig and refreshView, so both see the new profile.
        initConfig();
        refreshView();
    }

    @Override
    public void onSuccessful(RequestTypeEnum tag, Object object) {
        super.onSuccessful(tag, object);
        // Only a MODIFY_CLASS result with a UserInfoData payload is handled; every other result
        // goes only to the superclass.
        if (tag.equals(RequestTypeEnum.MODIFY_CLASS)) {
            if (object instanceof UserInfoData) {
                UserInfoData entity = (UserInfoData) object;
                // save data
                UserInfoStore user = UserInfoStore.getInstance();
                user.setClassId(entity.getClass_id());
                user.setClassName(entity.getClass_name());
                user.setSchoolId(entity.getSchool_id());
                user.setSchoolName(entity.getSchool_name());
                // Listeners registered with EventBusManager are told of the change through this
                // message code.
                EventBusManager.getInstance().post(
                        new EventBusManager.MessageEvent(20000100));
                // refresh content
                refreshContent();
            }
        }
    }

    private void initConfig() {
        Bundle data = getArguments();
        // A fragment created without arguments falls back to false.
        boolean isDisplayHomeAsUpEnabled = false;
        if (data != null) {
            isDisplayHomeAsUpEnabled = data.getBoolean("isDisplayHomeAsUpEnabled");
        }
        // practiceConfig is set only when a student id is stored; otherwise it keeps whatever
        // value it had.
        if (!TextUtils.isEmpty(AppSettings.getInstance().getStudentId())) {
            this.practiceConfig = PracticeConfig.create(isDisplayHomeAsUpEnabled ? 1 : 0);
        }
    }
}
