package com.galnerex.my.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnerex.backend.BackendServer;
import com.galnerex.data.store.AppSettings;
import com.galnerex.login.ui.login.LoginActivity;
import com.galnerex.my.R;
import com.galnerex.ysd.AppHomeActivity;
import com.galnerex.ysd.AppLauncher.HostScreen;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnevel.corelib.core.AppConfigs;
import com.ixnevel.corelib.ui.CutActivity;
import com.ixnevel.corelib.utils.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 设置：登录后从首页的“设置”入口进入，真实点击，后端替身在本机应答
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingActivityTest {

    /**
     * Restarted for every test, so the edits of one test never reach the next.
     */
    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = HostScreen.startBackend();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void page() throws Exception {
        String text = HostScreen.visibleText(openSettings());
        // The mobile number is shown masked: 13800000001 appears as 138****0001.
        for (String row : new String[]{"设置", "用户名", "王小明", "所上学校", "实验小学", "138****0001", "清除缓存", "退出登录"}) {
            assertTrue(text, text.contains(row));
        }
    }

    @Test
    public void avatar() throws Exception {
        Activity settings = openSettings();
        // Camera and storage are granted in advance, so choosing the album goes straight to the
        // picker and does not ask for permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        settings.findViewById(R.id.item_header).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 in the dialog's list is the album option; performItemClick takes the row
        // view, its position and its id.
        items.performItemClick(items.getChildAt(1), 1, 1);  // 从相册选择

        // 相册交回一张 400×300 的图：左边 50 像素蓝色，其余红色；中间的正方形全是红色
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        new Canvas(photo).drawRect(0, 0, 50, 300, blue);
        File file = File.createTempFile("photo", ".png");
        // The encoded image is written to a temporary file, whose file Uri is handed back below as
        // the picker's result data.
        Files.write(file.toPath(), ImageUtils.bitmap2Bytes(photo));
        ShadowActivity shadow = shadowOf(settings);
        // The first activity started for a result must be the picker;
        // getNextStartedActivityForResult consumes it, so the crop request is the next one.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // The crop screen is built from the intent the settings screen sent. Its confirm button is
        // tapped, and its result code and intent are passed back, as the system would deliver
        // them.
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        CutActivity cut = Robolectric.buildActivity(CutActivity.class, crop.intent).setup().get();
        cut.findViewById(R.id.cut_confirm).performClick();
        shadow.receiveResult(crop.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
        HostScreen.waitFor(() -> mServer.users().get(0).get("avatar").getAsString().startsWith("/files/uploads/"), 10);

        // 下次用户信息给出的头像地址提供的就是裁好的图
        byte[] served = get(userInfo().get("avatar").getAsString()).readAllBytes();
        Bitmap avatar = BitmapFactory.decodeByteArray(served, 0, served.length);
        // A 300×300 result is a square as tall as the 400×300 photo. Centred, it spans x 50 to
        // 349, so the blue strip at x 0 to 49 lies outside it and pixel (0,150) is red.
        assertEquals(300, avatar.getWidth());
        assertEquals(300, avatar.getHeight());
        assertEquals(Color.RED, avatar.getPixel(0, 150));
    }

    @Test
    public void name() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.item_username).performClick();
        Activity page = HostScreen.follow(settings);
        TextView error = page.findViewById(R.id.error_msg);
        // Bad names are a lone space, a single character and thirteen characters; each must show
        // the error view and send nothing.
        for (String bad : new String[]{" ", "王", "一二三四五六七八九十一二三"}) {
            submit(page, R.id.name, bad, R.id.tv_modify_name);
            assertEquals(View.VISIBLE, error.getVisibility());
        }
        // An empty name gets its own message rather than the generic rule.
        assertEquals("姓名不能为空", submit(page, R.id.name, "", R.id.tv_modify_name).getText().toString());
        assertEquals("王小明", userInfo().get("truename").getAsString());

        submit(page, R.id.name, "王大明", R.id.tv_modify_name);
        HostScreen.waitFor(page::isFinishing, 10);
        // The settings page shows the new name on return, without being reopened.
        assertTrue(HostScreen.visibleText(settings).contains("王大明"));
        assertEquals("王大明", userInfo().get("truename").getAsString());
    }

    @Test
    public void mobile() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.item_mobile).performClick();
        Activity page = HostScreen.follow(settings);
        // Ten digits are refused on the client, so the message is already set after submit's
        // single idle.
        assertEquals("请输入正确的手机号", submit(page, R.id.mobile, "1391234567", R.id.tv_modify_mobile).getText().toString());
        // 别人在用的号码：服务器拒绝
        TextView error = submit(page, R.id.mobile, "13800000002", R.id.tv_modify_mobile);
        // The server's refusal of a number already in use arrives later, so the test polls the
        // same error view until the text matches.
        HostScreen.waitFor(() -> "该手机号已被使用".contentEquals(error.getText()), 10);

        submit(page, R.id.mobile, "13912345678", R.id.tv_modify_mobile);
        HostScreen.waitFor(page::isFinishing, 10);
        // The new number is shown masked on the settings page: 13912345678 becomes 139****5678.
        assertTrue(HostScreen.visibleText(settings).contains("139****5678"));
        assertEquals("13912345678", userInfo().get("mobile").getAsString());
    }

    @Test
    public void password() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.item_password).performClick();
        Activity page = HostScreen.follow(settings);
        ((TextView) page.findViewById(R.id.old_password)).setText("123456");
        submit(page, R.id.new_password, "abc12345", R.id.tv_modify_password);
        HostScreen.waitFor(page::isFinishing, 10);

        assertFalse(login("13800000001", "123456"));
        assertTrue(login("13800000001", "abc12345"));
    }

    @Test
    public void clearCache() throws Exception {
        // A 2048-byte file is placed in the app cache directory before settings opens; clearing
        // the cache must delete it.
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.bin");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[2048]);
        }
        Activity settings = openSettings();
        settings.findViewById(R.id.item_clean).performClick();
        confirm("是否清除缓存？");
        assertFalse(junk.exists());
    }

    @Test
    public void aboutUs() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.item_about).performClick();
        // The about page is the activity the item starts, and it shows the version line.
        assertTrue(HostScreen.visibleText(HostScreen.follow(settings)).contains("版本号：1.0.0"));
    }

    @Test
    public void logout() throws Exception {
        Activity settings = openSettings();
        settings.findViewById(R.id.logoutline).performClick();
        confirm("确定退出当前账号?");
        // Confirming logout finishes settings and clears the logged-in flag.
        assertTrue(settings.isFinishing());
        assertFalse(AppSettings.getInstance().isLoggedIn());
        // A new home launch now follows through to the login screen again.
        Activity start = HostScreen.follow(Robolectric.buildActivity(AppHomeActivity.class).setup().get());
        assertTrue(start instanceof LoginActivity);
    }

    /**
     * 登录后从首页的“设置”入口进入设置页
     */
    private Activity openSettings() throws Exception {
        // Fails the calling test at once if the fixed account cannot log in.
        assertTrue(login("13800000001", "123456"));
        Activity home = Robolectric.buildActivity(AppHomeActivity.class).setup().get();
        // The entry view lives in the host module, hence its own R class.
        home.findViewById(com.galnerex.ysd.R.id.entry_setting).performClick();
        return HostScreen.follow(home);
    }

    /**
     * 在登录页登录，返回是否成功（失败时服务器的提示框出现）
     */
    private boolean login(String username, String password) throws Exception {
        // Built directly rather than through home, so the same helper works whether or not someone
        // is already logged in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        HostScreen.submitLogin(login, username, password);
        // Either outcome ends the wait: the screen finishing on success, or a showing AlertDialog
        // carrying the server's refusal.
        HostScreen.waitFor(() -> login.isFinishing() || (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()), 10);
        return login.isFinishing();
    }

    /**
     * 填写输入框并点按钮，返回错误提示
     */
    private static TextView submit(Activity page, int inputId, String text, int buttonId) {
        ((TextView) page.findViewById(inputId)).setText(text);
        // The button is clicked after the text is set, so validation sees the new value.
        page.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the page's error view whether or not it is shown; callers check its visibility
        // or text.
        return page.findViewById(R.id.error_msg);
    }

    private static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog must be an AlertDialog whose message matches exactly, or the cast or
        // the assert fails.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled after the click, so the confirmed action has run before the caller's asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * 用当前 token 向替身要用户信息
     */
    private JsonObject userInfo() throws Exception {
        String url = AppConfigs.NATIVE_URL + "user/info?access-token=" + AppSettings.getInstance().getAccessToken();
        String body = new String(get(url).readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("data");
    }

    private static InputStream get(String url) throws Exception {
        // A plain GET without headers; HttpURLConnection throws an IOException from getInputStream
        // when the status is an error.
        return ((HttpURLConnection) new URL(url).openConnection()).getInputStream();
    }
}
