/*
 * Logs in against the local backend and opens the practice page, a WebView whose URL is built from
 * system info. It then checks what the login and system info leave in the stores and on other
 * screens. openPractice is the shared entry point: it starts the backend and sets mServer, which
 * tearDown stops. The practice test also calls the page's JavaScript bridge by reflection, as the
 * page would, to switch class.
 */
package com.ixnevel.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.galnerex.backend.BackendServer;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.UserInfoStore;
import com.galnerex.login.R;
import com.galnerex.login.config.SystemInfoHelper;
import com.galnerex.login.ui.login.LoginActivity;
import com.galnerex.my.ui.setting.AboutUsActivity;
import com.galnerex.ysd.AppHomeActivity;
import com.galnerex.ysd.AppLauncher.HostScreen;
import com.ixnevel.corelib.core.AppConfigs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 练习和系统信息：登录后从首页点「练习」，后端替身应答
 */
@RunWith(RobolectricTestRunner.class)
public class PracticeFragmentTest {

    /**
     * Stays null in the test that never calls openPractice, hence the check in tearDown.
     */
    private BackendServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    @Test
    public void practice() throws Exception {
        WebView web = openPractice();
        String base = mServer.baseUrl();
        // 练习页地址来自系统信息（url.m + "/#"），带上登录和用户信息
        assertEquals(base + "/files/h5/index.html/#/practice?token=" + AppSettings.getInstance().getToken()
                        + "&app_id=1001&student_id=1001&class_id=301&class_name=%E4%B8%89%E5%B9%B4%E7%BA%A7%EF%BC%881%EF%BC%89%E7%8F%AD&display_home_as_up=0",
                shadowOf(web).getLastLoadedUrl());
        assertEquals(base + "/api/", AppConfigs.NATIVE_URL);
        assertEquals("王小明", UserInfoStore.getInstance().getTrueName());
        // Fetching the loaded URL over HTTP checks that the backend really serves the page. The
        // part after # is not sent to the server.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("换班级"));
        }

        // 页面调用 practice.modifyClass：班级和学校改为服务器返回的，练习页按新班级重新打开
        Object bridge = shadowOf(web).getJavascriptInterface("practice");
        // getMethod finds modifyClass because it is public; setAccessible is still needed when the
        // bridge's class is not public.
        Method modifyClass = bridge.getClass().getMethod("modifyClass", String.class);
        modifyClass.setAccessible(true);
        modifyClass.invoke(bridge, "401");
        // The reload waits on the backend's answer to the class change, so the test polls for the
        // URL with the new class id.
        HostScreen.waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("class_id=401"), 10);
        assertEquals("城东小学", UserInfoStore.getInstance().getSchool());
    }

    @Test
    public void systemInfoReachesLoginAndAbout() throws Exception {
        openPractice();
        String base = mServer.baseUrl();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View logo = login.findViewById(R.id.app_logo);
        assertEquals(base + "/files/system/logo_login.png", AppSettings.getInstance().getLoginLogo());
        // The requested image URI is read from the text of the SimpleDraweeView controller's
        // toString.
        assertTrue(((com.facebook.drawee.view.SimpleDraweeView) logo).getController().toString()
                .contains(base + "/files/system/logo_login.png"));
        Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertTrue(HostScreen.visibleText(about).contains("随身学教育科技有限公司 版权所有"));
    }

    @Test
    public void fetchSystemInfoListWithNothingCachedIsEmpty() {
        // Robolectric starts each test with a fresh application, and this one never fetched system
        // info, so nothing is cached.
        assertTrue(SystemInfoHelper.fetchSystemInfoList(RuntimeEnvironment.getApplication()).isEmpty());
    }

    /**
     * 启动后端替身；首页（未登录转到登录页）登录，再从首页点「练习」，等练习页打开
     */
    private WebView openPractice() throws Exception {
        mServer = HostScreen.startBackend();
        Activity login = HostScreen.follow(Robolectric.buildActivity(AppHomeActivity.class).setup().get());
        Activity home = HostScreen.logIn(login, "13800000001", "123456", 10).get();
        home.findViewById(com.galnerex.ysd.R.id.entry_practice).performClick();
        // Idling runs whatever the click posted before the WebView is looked up.
        ShadowLooper.idleMainLooper();
        WebView web = home.findViewById(com.ixnevel.corelib.R.id.h5_web_view);
        // The view exists before any page is loaded, so the wait is on the first loaded URL, not
        // on the view.
        HostScreen.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null, 10);
        assertEquals(View.VISIBLE, web.getVisibility());
        return web;
    }
}
