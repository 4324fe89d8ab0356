/*
 * Lets the user change the password. modifyPassword checks the two fields locally and, if they
 * pass, posts the old and new values with the stored access token through RetrofitRequestManager.
 * On success it shows a toast and closes the screen. A failed local check or a server failure
 * shows the message in the error view and keeps the screen open for another try.
 */
package com.galnerex.my.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.ui.util.DrawableHelper;
import com.example.ui.widget.titleBar.TitleBarHelper;
import com.galnerex.data.store.AppSettings;
import com.galnerex.my.R;
import com.galnerex.my.network.api.MyApi;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.utils.ToastUtils;

/**
 * 修改密码：原密码 + 新密码，下次登录用新密码
 */
public class ModifyPasswordActivity extends BaseActivity {

    private TextView mOldPasswordView;
    private TextView mNewPasswordView;
    private TextView mErrorMsgView;

    @Override
    protected View initSkinView() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        TitleBarHelper.setupTitleBar(this, "修改密码");
        mOldPasswordView = (TextView) findViewById(R.id.old_password);
        mNewPasswordView = (TextView) findViewById(R.id.new_password);
        mErrorMsgView = (TextView) findViewById(R.id.error_msg);
        TextView modifyButton = (TextView) findViewById(R.id.tv_modify_password);
        DrawableHelper.getInstance().applyRoundButtonStyle(this, modifyButton);
        modifyButton.setOnClickListener(view -> modifyPassword());
    }

    private void modifyPassword() {
        // Hidden at the start of each attempt, so a message from an earlier try doesn't stay up
        // while the new request runs.
        mErrorMsgView.setVisibility(View.INVISIBLE);
        // Neither field is trimmed, so spaces count toward the length.
        String oldPassword = mOldPasswordView.getText().toString();
        String newPassword = mNewPasswordView.getText().toString();
        if (oldPassword.isEmpty()) {
            showError("请输入原密码");
            return;
        }
        // Only the new password is length-checked. For example, 5 or 13 characters are refused,
        // while 6 and 12 pass.
        if (newPassword.length() < 6 || newPassword.length() > 12) {
            showError("请输入6-12位新密码");
            return;
        }
        RetrofitRequestManager<String> manager = new RetrofitRequestManager<>(this);
        manager.setSourceObservable(MyApi.getInstance().modifyPassword(AppSettings.getInstance().getAccessToken(),
                oldPassword, newPassword));
        manager.setObserverCallback(new ObserverCallback<String>() {
            @Override
            public void onSuccess(String result) {
                ToastUtils.showShort(ModifyPasswordActivity.this, "密码已修改，下次登录请用新密码");
                finish();
            }

            @Override
            public void onFailure(String code, String msg, boolean flag) {
                showError(msg);
            }
        });
        // Subscribing last means the source and the callback are both set before the request
        // starts.
        manager.subscribe();
    }

    private void showError(String msg) {
        mErrorMsgView.setVisibility(View.VISIBLE);
        mErrorMsgView.setText(msg);
    }
}
