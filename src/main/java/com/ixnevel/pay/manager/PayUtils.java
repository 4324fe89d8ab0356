package com.ixnevel.pay.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.f.b.a.f.c_2;
import com.ixnevel.corelib.entity.WXPayInfoEntity;
import com.ixnevel.corelib.utils.ToastUtils;

import java.util.Map;

/**
 * Describe:支付 微信、支付宝
 */
public class PayUtils {
    public static com.f.b.a.f.a_2 api;

    /**
     * Runs the PayTask on a new thread so the calling thread is not held while payV2 runs. The
     * result map reaches mEpp as a message with what = 1.
     */
    public static void payAlipayAsync(Activity mActivity, Handler mEpp, String order) {

        Runnable payRunnable = () -> {
            try {
                Map<String, String> result = new PayTask(mActivity).payV2(order, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mEpp.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        };

        // 异步调用
        new Thread(payRunnable).start();
    }


    /**
     * api is replaced on every call. A wxInfo that fails to parse, or any later exception, is
     * printed and nothing is sent.
     */
    public static void payWeChat(Activity activity, final String wxInfo) {
        try {
            WXPayInfoEntity entity = JSON.parseObject(wxInfo, WXPayInfoEntity.class);
            api = c_2.a(activity, entity.getAppid(), true);
            api.a(entity.getAppid());
            // The toast shows only when api.a() or api.b() returns false. In that case no request
            // is built.
            if (!isWxAvailable(api)) {
                ToastUtils.showShort(activity, "未安装微信APP");
            } else {
                com.f.b.a.e.a_2 request = new com.f.b.a.e.a_2();
                request.c = entity.getAppid();
                request.d = entity.getPartnerid();
                request.e = entity.getPrepayid();
                request.h = entity.getPackageX();
                request.f = entity.getNoncestr();
                request.g = entity.getTimestamp();
                request.i = entity.getSign();
                api.a(request);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isWxAvailable(com.f.b.a.f.a_2 api) {
        return api.a() && api.b();
    }
}
