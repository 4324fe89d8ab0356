/*
 * Calls PayUtils' two pay paths from a plain Robolectric activity and reads what they leave
 * behind. For Alipay that is the message posted to a handler; for WeChat it is the toast and the
 * activity started on the application shadow. PayTask's answer is static and shared between tests,
 * so setUp resets it each time. WeChat counts as installed only after installWeChat registers a
 * package with the package manager shadow.
 */
package com.ixnevel.pay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Both pay calls, made from an activity: Alipay's stand-in comes back unpaid; the WeChat SDK sends
 * nothing while WeChat is not installed, and hands the order to WeChat once a package that presents
 * itself as WeChat is installed on the host.
 */
@RunWith(RobolectricTestRunner.class)
public class PayUtilsTest {
    /**
     * The last test reads appid, prepayid, package and timestamp back from the intent sent to
     * WeChat.
     */
    private static final String WX_INFO = "{\"appid\":\"wx123\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}";

    private Activity mActivity;

    @Before
    public void setUp() {
        PayTask.setAnswer(null);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Installs a package as WeChat presents itself to the SDK: its package name, its signing
     * certificate (the one the SDK checks against), its open-SDK level and its pay entry.
     */
    private void installWeChat() throws Exception {
        // The certificate string is read by reflection from the SDK's own WX_APP_SIGNATURE, so the
        // installed package matches the SDK's signature check whatever that field holds.
        java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        Bundle metaData = new Bundle();
        metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME",
                "com.tencent.mm.PayEntryActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = metaData;
        // After this call, the package manager shadow reports the package for the rest of the
        // test.
        shadowOf(mActivity.getPackageManager()).installPackage(info);
    }

    @Test
    public void alipayDeliversUnpaidMapToHandler() throws Exception {
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) keeps a copy, because the looper recycles the original after
                // handleMessage returns.
                got.add(Message.obtain(msg));
            }
        };
        PayUtils.payAlipayAsync(mActivity, handler, "order=1");
        long end = System.currentTimeMillis() + 5000;
        // This loop waits in real time, up to 5000 ms, for a what = 1 message to be queued. Idling
        // the main looper then delivers it to handleMessage.
        while (!handler.hasMessages(1) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        assertEquals(1, got.get(0).what);
        @SuppressWarnings("unchecked")
        Map<String, String> result = (Map<String, String>) got.get(0).obj;
        // 6001 and the empty result come from PayTask's default answer, which setUp restored with
        // setAnswer(null).
        assertEquals("6001", result.get("resultStatus"));
        assertEquals("", result.get("result"));
    }

    @Test
    public void weChatNotInstalledToastsAndSendsNothing() {
        // No WeChat package is installed in this test, so payWeChat only shows the toast.
        PayUtils.payWeChat(mActivity, WX_INFO);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("未安装微信APP", ShadowToast.getTextOfLatestToast());
        // Activities started from the activity are recorded on the application shadow, so that is
        // where the test looks for the intent to WeChat.
        assertNull(shadowOf(mActivity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void malformedWxInfoSendsNothing() throws Exception {
        installWeChat();
        // WeChat is installed here, so no toast is expected either; the unparsable JSON alone
        // leaves nothing sent.
        PayUtils.payWeChat(mActivity, "{not json");
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(mActivity.getApplication()).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatInstalledSendsOrderFields() throws Exception {
        installWeChat();
        PayUtils.payWeChat(mActivity, WX_INFO);
        shadowOf(Looper.getMainLooper()).idle();

        Intent sent = shadowOf(mActivity.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        PayReq req = new PayReq();
        // fromBundle reads the extras with the SDK's own key mapping, so the test need not know
        // the raw bundle keys.
        req.fromBundle(sent.getExtras());
        assertEquals("wx123", req.appId);
        assertEquals("pre1", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("1700000000", req.timeStamp);
    }
}
