/*
 * Base for developer screens: initToolbar passes the activity title, the menu resource and the
 * back flag on to BaseActivity's getToolbar.
 */
package com.galnerex.caidou.ui.develop;

import android.support.v7.widget.Toolbar;

import com.ixnevel.corelib.core.base.BaseActivity;

/**
 * 带 Toolbar 的开发者页面基类：布局里须有 id 为 toolbar 的 v7 Toolbar
 */
public abstract class ToolbarBaseActivity extends BaseActivity {

    /**
     * 初始化布局里的 Toolbar，标题为页面标题
     *
     * @param menuRes  菜单资源，0 表示无菜单
     * @param showBack 是否显示返回按钮（点击关闭页面）
     * @return Toolbar
     */
    protected Toolbar initToolbar(int menuRes, boolean showBack) {
        // String.valueOf turns the CharSequence title into a String.
        return getToolbar(String.valueOf(getTitle()), menuRes, showBack);
    }
}
