/*
 * Lets the user edit their real name. The modify button trims the input, rejects empty names and
 * lengths outside 2 to 12, and sends a modify-name request through RequestUtil, which answers in
 * onSuccessful or onFaild. On success it stores the name, posts events 30000103 and 30000101, then
 * fetches the user info through Retrofit to update the VIP flag and name, posts 30000104 and
 * closes. The FromActivity extra steers navigation: when it is AppHomeActivity, the title-bar back
 * arrow does nothing and the back key posts 30000100 instead of finishing.
 */
package com.galnerex.my.ui.setting;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.util.DrawableHelper;
import com.example.ui.widget.titleBar.TitleBar;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.entity.UserInfoSettingEntity;
import com.ixnevel.corelib.entity.data.UserInfoData;
import com.ixnevel.corelib.utils.ToastUtils;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.UserInfoStore;
import com.galnerex.my.R;
import com.galnerex.my.network.api.MyApi;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/my/activity_setting_name")
public class SettingNameActivity extends BaseActivity implements RequestUtil.OnHttpCallBack {

    RequestUtil requestUtil;

    TextView nameView;
    TextView errorMsgView;
    UserInfoStore userData;
    private TextView modifyButton;
    /**
     * 从哪个Activity过来
     */
    String fromActivity;

    @Override
    protected View initSkinView() {
        return modifyButton;
    }

    @Override
    protected boolean isStateColor() {
        return false;
    }

    private void setListeners() {
        modifyButton.setOnClickListener(view -> {
            // Hiding the error line first clears any message left from a previous tap.
            errorMsgView.setVisibility(View.INVISIBLE);
            String name = nameView.getText().toString().trim();

            if (TextUtils.isEmpty(name)) {
                errorMsgView.setVisibility(View.VISIBLE);
                errorMsgView.setText("姓名不能为空");
            } else if (name.length() >= 2 && name.length() <= 12) {
                // userData and requestUtil are set in initHelpers, which onCreate calls after
                // setListeners. This works because the lambda only runs on a later tap.
                requestUtil.sendMdifyNameRequest(AppSettings.getInstance().getAccessToken(),
                        userData.getUserId(), name);
            } else {
                errorMsgView.setVisibility(View.VISIBLE);
                errorMsgView.setText("");
            }
        });
    }


    private void initTitleBar() {
        TitleBar titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorToolbarBackground));
        titleBar.setLeftTextColor(ContextCompat.getColor(this, R.color.colorToolbarTitle));
        titleBar.setLeftImageResource(R.drawable.ic_back);
        titleBar.setTitle("");
        titleBar.setTitleColor(ContextCompat.getColor(this, R.color.colorToolbarTitle));
        titleBar.setSubTitleColor(ContextCompat.getColor(this, R.color.colorToolbarTitle));
        titleBar.setDividerColor(Color.GRAY);
        titleBar.setLeftClickListener(v -> {
            // A null extra, or any value other than AppHomeActivity, finishes the screen, while
            // AppHomeActivity makes the arrow do nothing.
            if (fromActivity == null || !fromActivity.equals("AppHomeActivity")) {
                finish();
            }
        });
    }

    private void initHelpers() {
        userData = UserInfoStore.getInstance();
        requestUtil = RequestUtil.newInstance();
        // Assigning this activity as the callback routes the result to onSuccessful and the error
        // text to onFaild.
        requestUtil.mOnHttpCallBack = this;
    }

    /**
     * 请求下用户信息
     */
    private void requestUserInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("access-token", AppSettings.getInstance().getAccessToken());
        RetrofitRequestManager<UserInfoSettingEntity> manager = new RetrofitRequestManager<>(this);
        manager.setSourceObservable(MyApi.getInstance().getUserInfo(map));
        manager.setObserverCallback(new ObserverCallback() {

            public void onEntityLoaded(UserInfoSettingEntity data) {
                //是否是vip
                userData.setVip(data.isVip);
                //姓名
                userData.setTrueName(data.truename);


                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(30000104));
                if (fromActivity != null && fromActivity.equals("AppHomeActivity")) {
                }
                // The screen closes after this refresh for any FromActivity value.
                SettingNameActivity.this.finish();
            }

            @Override
            public void onFailure(String code, String msg, boolean flag) {
                // A 401 code returns early, leaving the screen open with no toast.
                if ("401".equals(code)) return;
                ToastUtils.showShort(SettingNameActivity.this, "");

                SettingNameActivity.this.finish();
            }

            @Override
            public void onSuccess(Object o) {
                onEntityLoaded((UserInfoSettingEntity) o);
            }
        });
        manager.subscribe();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_name);
        // The value is null when the extra is absent, and both the title bar and the back key
        // treat null like a non-home origin.
        fromActivity = getIntent().getStringExtra("FromActivity");

        nameView = (TextView) findViewById(R.id.name);
        errorMsgView = (TextView) findViewById(R.id.error_msg);
        modifyButton = (TextView) findViewById(R.id.tv_modify_name);
        DrawableHelper.getInstance().applyRoundButtonStyle(this, modifyButton);
        setListeners();
        initTitleBar();
        initHelpers();
    }

    @Override
    public void onFaild(String msg) {
        // The message from RequestUtil is shown in the same error line the input checks use.
        errorMsgView.setVisibility(View.VISIBLE);
        errorMsgView.setText(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromActivity != null && fromActivity.equals("AppHomeActivity")) {
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(30000100));
            } else {
                finish();
            }
            // Returning true consumes the back key in both branches, so the default back handling
            // never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccessful(RequestTypeEnum requestTypeEnum, Object o) {
        ToastUtils.showShort(this, "");
        // The result is applied only for a MODIFY_NAME response that carries UserInfoData, while
        // the toast above shows on any successful callback.
        if (requestTypeEnum.equals(RequestTypeEnum.MODIFY_NAME) && o instanceof UserInfoData) {
            UserInfoData object = (UserInfoData) o;
            if (object != null) {
                //姓名
                userData.setTrueName(object.getTruename());
                // 30000103 makes BaseSettingActivity re-read the store, so the name has to be
                // saved just before it is posted.
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(30000103));
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(30000101));

                // This follow-up request is what closes the screen, both on success and on any
                // failure other than 401.
                requestUserInfo();
            }
        }

    }


}
