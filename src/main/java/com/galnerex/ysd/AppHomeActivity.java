/*
 * Opens as the home screen. If AppSettings reports no login, it launches LoginActivity and closes
 * itself. Otherwise it shows the toolbar and wires each entry button to open dubbing, dubbing
 * history or settings, or to show the practice or mock-exam fragment in the page.
 */
package com.galnerex.ysd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galnerex.data.store.AppSettings;
import com.galnerex.login.ui.login.LoginActivity;
import com.galnerex.my.ui.setting.SettingActivity;
import com.galnerex.my.util.ActivityLauncher;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.dubbing.ui.DubbingActivity;
import com.ixnevel.dubbing.ui.DubbingHistoryActivity;
import com.ixnevel.mockexam.ui.mockexam.MockExamHomeFragment;
import com.ixnevel.practice.PracticeFragment;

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
            // Returning here skips setContentView, so none of the entry views are looked up on a
            // finishing activity.
            return;
        }
        setContentView(R.layout.activity_home);
        getToolbar(false, getString(R.string.app_name));
        // 入口
        findViewById(R.id.entry_dubbing).setOnClickListener(v -> DubbingActivity.startActivity(this));
        findViewById(R.id.entry_dubbing_history).setOnClickListener(v -> DubbingHistoryActivity.startActivity(this));
        findViewById(R.id.entry_setting).setOnClickListener(v -> ActivityLauncher.start(this, SettingActivity.class, null));
        findViewById(R.id.entry_practice).setOnClickListener(v -> showFragment(PracticeFragment.newInstance()));
        findViewById(R.id.entry_mockexam).setOnClickListener(v -> showFragment(MockExamHomeFragment.newInstance()));
    }

    /**
     * 在首页内容区显示一个入口页面
     */
    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in home_content, so only one entry page shows at a
        // time. commit schedules the change rather than running it at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_content, fragment).commit();
    }

    @Override
    protected View initSkinView() {
        return null;
    }
}
