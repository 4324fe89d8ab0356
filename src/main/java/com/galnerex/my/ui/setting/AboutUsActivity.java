/*
 * Shows the app's about screen. On creation it loads the app icon from the URL held in
 * AppSettings, with a bundled drawable as the placeholder, and fills in the guest info. It then
 * writes the version label followed by the installed package's version name. getVersionName is the
 * only source of that version text, and when it yields nothing the label is shown alone.
 */
package com.galnerex.my.ui.setting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.ui.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.galnerex.data.store.AppSettings;
import com.galnerex.my.R;

/**
 * Description:
 * <p>
 * 关于我们界面
 * </p>
 */

@Route(path = "/my/activity_about_us")
public class AboutUsActivity extends BaseActivity {
    private SimpleDraweeView appIconView;
    private TextView versionView;
    private TextView guestInfoView;

    /**
     * 获取当前APP的版本号
     */
    public String getVersionName(Context context) {
        // Starts empty, so an exception from the package lookup, which the catch swallows, still
        // returns "" rather than null.
        String name = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            name = info.versionName;
            // A null or empty versionName is turned into "", so every path through this method
            // returns a non-null string.
            if (name == null || name.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            //ignore
        }
        return name;

    }

    @Override
    protected View initSkinView() {
        return null;
    }

    @Override
    protected boolean isStateColor() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        getToolbar(true, "");
        versionView = (TextView) findViewById(R.id.tv_version);
        appIconView = (SimpleDraweeView) findViewById(R.id.app_icon);
        guestInfoView = (TextView) findViewById(R.id.guest_info);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_skin_logo_about);
        ImageLoader.getInstance().loadImage(appIconView, AppSettings.getInstance().getAppIconUrl(), drawable);
        // Concatenating with "" converts whatever getGuestInfo returns into a String before it
        // reaches setText.
        guestInfoView.setText("" + AppSettings.getInstance().getGuestInfo());
        String versionName = getVersionName(this);
        // Example: a label "Version " and a version name "2.1.0" display "Version 2.1.0", while an
        // empty name leaves only the label.
        if (versionName != null && !TextUtils.isEmpty(versionName)) {
            versionView.setText(AppSettings.getInstance().getVersionLabel() + "" + versionName);
        } else {
            versionView.setText(AppSettings.getInstance().getVersionLabel());
        }
    }


}
