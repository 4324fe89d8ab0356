/*
 * Lets the user change the phone number. The field is prefilled from UserInfoStore, and the
 * trimmed text must match the local pattern before it is posted with the access token. On success
 * the number the server returns is stored, an event is posted and the screen closes; on failure
 * the server's message shows in the error view.
 */
package com.galnerex.my.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.ui.util.DrawableHelper;
import com.example.ui.widget.titleBar.TitleBarHelper;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.UserInfoStore;
import com.galnerex.my.R;
import com.galnerex.my.network.api.MyApi;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.utils.ToastUtils;

/**
 * 修改手机号
 */
public class SettingMobileActivity extends BaseActivity {

    private TextView mMobileView;
    private TextView mErrorMsgView;

    @Override
    protected View initSkinView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_mobile);
        TitleBarHelper.setupTitleBar(this, "修改手机号");
        mMobileView = (TextView) findViewById(R.id.mobile);
        mErrorMsgView = (TextView) findViewById(R.id.error_msg);
        TextView modifyButton = (TextView) findViewById(R.id.tv_modify_mobile);
        DrawableHelper.getInstance().applyRoundButtonStyle(this, modifyButton);
        // Shows an empty field when no number has been stored, since getMobile defaults to an
        // empty string.
        mMobileView.setText(UserInfoStore.getInstance().getMobile());
        modifyButton.setOnClickListener(view -> modifyMobile());
    }

    private void modifyMobile() {
        mErrorMsgView.setVisibility(View.INVISIBLE);
        String mobile = mMobileView.getText().toString().trim();
        // matches needs the whole string to be eleven digits starting with 1; ten digits, a
        // leading 2 or an inner space all fail.
        if (!mobile.matches("1\\d{10}")) {
            showError("请输入正确的手机号");
            return;
        }
        RetrofitRequestManager<UserInfoSettingEntity> manager = new RetrofitRequestManager<>(this);
        manager.setSourceObservable(MyApi.getInstance().modifyMobile(AppSettings.getInstance().getAccessToken(), mobile));
        manager.setObserverCallback(new ObserverCallback<UserInfoSettingEntity>() {
            @Override
            public void onSuccess(UserInfoSettingEntity data) {
                // Stores the mobile field from the response rather than the typed text.
                UserInfoStore.getInstance().setMobile(data.mobile);
                ToastUtils.showShort(SettingMobileActivity.this, "手机号已修改");
                //刷新设置页
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(30000103));
                finish();
            }

            @Override
            public void onFailure(String code, String msg, boolean flag) {
                showError(msg);
            }
        });
        manager.subscribe();
    }

    private void showError(String msg) {
        mErrorMsgView.setVisibility(View.VISIBLE);
        mErrorMsgView.setText(msg);
    }
}
