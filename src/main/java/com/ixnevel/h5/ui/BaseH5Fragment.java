/*
 * Hosts the H5 practice page in a WebView behind a loading view. Subclasses override initData to
 * fetch data, then set practiceConfig and call refreshView, which swaps the views and loads H5_URL
 * plus /practice, with the config's query when there is one. The page reaches native code through
 * the "practice" JavaScript object, whose requests report back through onSuccessful or onFaild,
 * and both close the loading dialog.
 */
package com.ixnevel.h5.ui;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnerex.data.store.AppSettings;
import com.ixnevel.corelib.R;
import com.ixnevel.corelib.core.AppConfigs;
import com.ixnevel.corelib.core.base.BaseFragment;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.h5.config.PracticeConfig;

/**
 * H5 页面的宿主：加载中视图和显示练习页的 WebView。
 * 子类取到数据后设置 practiceConfig 并调用 refreshView；页面通过 "practice" 接口请求原生操作（换班级），
 * 结果交给 onSuccessful。
 */
public abstract class BaseH5Fragment extends BaseFragment implements RequestUtil.OnHttpCallBack {

    /**
     * 练习页在 H5 地址（AppConfigs.H5_URL）下的路由
     */
    private static final String PRACTICE_PAGE = "/practice";

    protected View loadingView;

    protected WebView contentView;

    /**
     * 交给练习页的配置，为 null 时页面不带参数打开
     */
    protected PracticeConfig practiceConfig;

    @Override
    protected int getFragmentLayoutId() {
        return R.layout.fragment_h5;
    }

    @Override
    protected void setupViews() {
        loadingView = findViewById(R.id.h5_loading);
        contentView = (WebView) findViewById(R.id.h5_web_view);
        // JavaScript must be on for the page to run and to call the bridge registered below.
        contentView.getSettings().setJavaScriptEnabled(true);
        contentView.getSettings().setDomStorageEnabled(true);
        // 页面内的跳转留在本 WebView
        contentView.setWebViewClient(new WebViewClient());
        // The page calls it as window.practice.modifyClass(id); only methods marked
        // @JavascriptInterface are exposed.
        contentView.addJavascriptInterface(new PracticeBridge(), "practice");
        // 加载失败时加载视图一直显示，点击重新加载
        loadingView.setOnClickListener(v -> initData());
    }

    /**
     * 重新加载数据：先显示加载视图
     */
    protected void initData() {
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * 数据就绪：显示练习页
     */
    protected void refreshView() {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        contentView.loadUrl(getPracticeUrl());
    }

    /**
     * 用户信息变了（如换了班级）：按新的信息重新打开练习页
     */
    protected void refreshContent() {
        if (practiceConfig != null) {
            // The config is rebuilt from the stores, keeping the old back-button flag, so the
            // reload carries the new class_id and class_name; with no config the page reloads
            // without parameters.
            practiceConfig = PracticeConfig.create(practiceConfig.getDisplayHomeAsUp());
        }
        contentView.loadUrl(getPracticeUrl());
    }

    private String getPracticeUrl() {
        // With no config the URL ends at /practice; otherwise a ? and the encoded query follow.
        return AppConfigs.H5_URL + PRACTICE_PAGE + (practiceConfig == null ? "" : "?" + practiceConfig.toQuery());
    }

    @Override
    public void onSuccessful(RequestTypeEnum requestType, Object result) {
        DialogUtils.closeLoadingDialog();
    }

    @Override
    public void onFaild(String message) {
        DialogUtils.closeLoadingDialog();
        ToastUtils.showShort(getActivity(), message);
    }

    /**
     * 练习页调用的原生接口（在页面的线程上调用，转到主线程执行）
     */
    private class PracticeBridge {

        /**
         * 换班级
         */
        @JavascriptInterface
        public void modifyClass(String classId) {
            // WebView calls bridge methods on a background thread, so the dialog and the request
            // are posted to the UI thread through the view.
            contentView.post(() -> {
                DialogUtils.showLoadingDialog(getActivity(), "正在提交…");
                RequestUtil request = RequestUtil.newInstance();
                request.mOnHttpCallBack = BaseH5Fragment.this;
                request.sendModifyClassRequest(AppSettings.getInstance().getAccessToken(), classId);
            });
        }
    }
}
