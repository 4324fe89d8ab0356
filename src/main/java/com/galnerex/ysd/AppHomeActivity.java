package com.galnerex.ysd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galnerex.data.store.AppSettings;
import com.galnerex.login.ui.login.LoginActivity;
import com.ixnevel.corelib.core.base.BaseActivity;

/**
 * 首页：未登录时打开登录页；已登录时显示应用的各个入口
 */
public class AppHomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppSettings.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_home);
        getToolbar(false, getString(R.string.app_name));
    }

    @Override
    protected View initSkinView() {
        return null;
    }
}
