/*
 * Sets the title bar text of the base settings screen to its settings label.
 */
package com.galnerex.my.ui.setting;

import com.example.ui.widget.titleBar.TitleBar;
import com.galnerex.my.R;

/**
 * 设置页（首页的“设置”入口）
 */
public class SettingActivity extends BaseSettingActivity {

    @Override
    protected void initSubViews() {
        ((TitleBar) findViewById(R.id.title_bar)).setTitle("设置");
    }
}
