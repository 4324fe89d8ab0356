package com.ixnevel.pay.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.f.b.a.f.a_2;

import org.junit.After;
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
 * Both pay calls, made from an activity, reach their billing stand-ins and come back unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayUtilsTest {
    private static final String WX_INFO = "{\"appid\":\"wx123\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\","
            + "\"package\":\"Sign=WXPay\",\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"sign\":\"s1\"}";

    private Activity mActivity;

    @Before
    public void setUp() {
        PayTask.setAnswer(null);
        a_2.setInstalled(false);
        a_2.sentRequests().clear();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        a_2.setInstalled(false);
        a_2.sentRequests().clear();
    }

    @Test
    public void alipayDeliversUnpaidMapToHandler() throws Exception {
        List<Message> got = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
        PayUtils.payAlipayAsync(mActivity, handler, "order=1");
        long end = System.currentTimeMillis() + 5000;
        while (!handler.hasMessages(1) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, got.size());
        assertEquals(1, got.get(0).what);
        @SuppressWarnings("unchecked")
        Map<String, String> result = (Map<String, String>) got.get(0).obj;
        assertEquals("6001", result.get("resultStatus"));
        assertEquals("", result.get("result"));
    }

    @Test
    public void weChatNotInstalledToastsAndSendsNothing() {
        PayUtils.payWeChat(mActivity, WX_INFO);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("未安装微信APP", ShadowToast.getTextOfLatestToast());
        assertTrue(a_2.sentRequests().isEmpty());
    }

    @Test
    public void malformedWxInfoSendsNothing() {
        a_2.setInstalled(true);
        PayUtils.payWeChat(mActivity, "{not json");
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(a_2.sentRequests().isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatInstalledSendsOrderFields() {
        a_2.setInstalled(true);
        PayUtils.payWeChat(mActivity, WX_INFO);

        assertEquals(1, a_2.sentRequests().size());
        com.f.b.a.e.a_2 req = a_2.sentRequests().get(0);
        assertEquals("wx123", req.c);
        assertEquals("pre1", req.e);
        assertEquals("Sign=WXPay", req.h);
        assertEquals("1700000000", req.g);
    }
}
