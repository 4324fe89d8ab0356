package com.galnerex.login.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galnerex.backend.BackendServer;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.UserInfoStore;
import com.galnerex.ysd.AppHomeActivity;
import com.galnerex.ysd.AppLauncher.HostScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * 登录：规则提示、服务器拒绝、登录成功后各存储里的用户和 token，后端替身在本机应答
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private BackendServer mServer;
    /**
     * Obtained by casting whatever the logged-out home screen opens; the cast fails if home opens
     * anything other than the login screen.
     */
    private LoginActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer = HostScreen.startBackend();
        // 从启动页开始：未登录时打开登录页
        mActivity = (LoginActivity) HostScreen.follow(Robolectric.buildActivity(AppHomeActivity.class).setup().get());
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void login() throws Exception {
        // 密码太短：规则提示，不发请求
        submit("13800000001", "123");
        // A three-character password is refused before any request is sent, so the rule dialog is
        // already showing after the single idle inside submit.
        assertTrue(HostScreen.dialogText(), HostScreen.dialogText().contains("请输入6-12位密码"));
        // The dialog is dismissed so that the next dialogText reads the next dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();

        // 密码不对：服务器的拒绝原因
        submit("13800000001", "1234567");
        HostScreen.waitFor(() -> HostScreen.dialogText().contains("账号或密码错误"), 10);
        ShadowDialog.getLatestDialog().dismiss();
        assertFalse(AppSettings.getInstance().isLoggedIn());

        // 账号密码正确：存下服务器返回的用户和 token，关闭登录界面
        submit("13800000001", "123456");
        // A successful login finishes the login screen, which is the only sign the test waits on
        // before reading the stores.
        HostScreen.waitFor(() -> mActivity.isFinishing(), 10);
        assertTrue(AppSettings.getInstance().isLoggedIn());
        assertEquals(32, AppSettings.getInstance().getToken().length());
        UserInfoStore user = UserInfoStore.getInstance();
        assertEquals(1, user.getUserId());
        assertEquals("13800000001", user.getMobile());
        assertEquals("王小明", user.getTrueName());
        assertEquals("实验小学", user.getSchool());
        assertEquals(mServer.baseUrl() + "/files/avatar/1.png", user.getAvatar());

        // 登录成功后打开首页的各个入口；再次启动时不再显示登录页
        android.content.Intent home = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started activity is read from the application shadow, because the login screen
        // starts home through the application context.
        assertEquals(AppHomeActivity.class.getName(), home.getComponent().getClassName());
        AppHomeActivity homeActivity = Robolectric.buildActivity(AppHomeActivity.class, home).setup().get();
        // The exact text is every non-empty visible text view of the home screen, in layout order,
        // one per line, each ending with a newline.
        assertEquals("英语随身学\n练习\n模考\n配音\n配音记录\n设置\n", HostScreen.visibleText(homeActivity));
        // A fresh home launch no longer finishes itself to show login, because the logged-in state
        // persisted.
        assertFalse(Robolectric.buildActivity(AppHomeActivity.class).setup().get().isFinishing());
    }

    /**
     * 没有年级的账号（老师）登录：资料和 token 照存，登录完成
     */
    @Test
    public void loginWithoutGrade() throws Exception {
        mServer.users().get(1).remove("grade_id");
        submit("13800000002", "654321");
        HostScreen.waitFor(() -> mActivity.isFinishing(), 10);
        assertEquals(32, AppSettings.getInstance().getToken().length());
        assertEquals("李红", UserInfoStore.getInstance().getTrueName());
    }

    /**
     * Idles once after tapping login, which is enough for checks the client makes; server answers
     * still need waitFor.
     */
    private void submit(String username, String password) {
        HostScreen.submitLogin(mActivity, username, password);
        ShadowLooper.idleMainLooper();
    }
}
