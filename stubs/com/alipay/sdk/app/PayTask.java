/*
 * Stand-in for the Alipay billing SDK's PayTask. The real SDK can't be had here; payV2 answers
 * unpaid (resultStatus "6001", user cancelled). Only a test's own call to setAnswer may make it
 * answer otherwise.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付宝支付（替身）
 */
public class PayTask {
    private static volatile Map<String, String> sAnswer;

    /**
     * The activity is ignored, and payV2 returns at once without showing any payment screen,
     * unlike Alipay's PayTask.
     */
    public PayTask(Activity activity) {
    }

    /**
     * 仅供测试：设定 payV2 的应答，null 恢复为未支付
     */
    public static void setAnswer(Map<String, String> answer) {
        sAnswer = answer;
    }

    /**
     * 支付；默认应答未支付
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> answer = sAnswer;
        if (answer != null) {
            return new HashMap<>(answer);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }
}
