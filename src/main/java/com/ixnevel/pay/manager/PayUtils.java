package com.ixnevel.pay.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.ixnevel.corelib.entity.WXPayInfoEntity;
import com.ixnevel.corelib.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * Describe:支付 微信、支付宝
 */
public class PayUtils {
    public static IWXAPI api;

    /**
     * Runs the PayTask on a new thread so the calling thread is not held while payV2 runs. The
     * result map reaches mHandler as a message with what = 1.
     */
    public static void payAlipayAsync(Activity mActivity, Handler mHandler, String order) {

        Runnable payRunnable = () -> {
            try {
                Map<String, String> result = new PayTask(mActivity).payV2(order, true);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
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
            api = WXAPIFactory.createWXAPI(activity, entity.getAppid(), true);
            api.registerApp(entity.getAppid());
            // The toast shows only when WeChat is not installed or too old to pay. In that case no
            // request is built.
            if (!isWxAvailable(api)) {
                ToastUtils.showShort(activity, "未安装微信APP");
            } else {
                PayReq request = new PayReq();
                request.appId = entity.getAppid();
                request.partnerId = entity.getPartnerid();
                request.prepayId = entity.getPrepayid();
                request.packageValue = entity.getPackageX();
                request.nonceStr = entity.getNoncestr();
                request.timeStamp = entity.getTimestamp();
                request.sign = entity.getSign();
                api.sendReq(request);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isWxAvailable(IWXAPI api) {
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }
}
