/*
 * Dispatches the engine's JSON replies: success goes to the result listener, and everything else
 * becomes an end result.
 */
package com.xs;

import android.content.Context;

import com.xs.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评测引擎：引擎送回的 JSON 中，带成绩的交给 ResultListener.onResult，出错的作为结束结果上报
 */
public class SingEngine extends BaseSingEngine {

    public SingEngine(Context context) {
        super(context);
    }

    @Override
    protected void ssoundCallBack(String buff) {
        try {
            JSONObject json = new JSONObject(buff);
            // A missing errId reads as 0, so a reply is treated as a success when it has a result
            // key and no non-zero errId. If no listener is set, that success is dropped, and it is
            // still not turned into an end result.
            if (json.optInt("errId") == 0 && json.has("result")) {
                if (mResultListener != null) {
                    mResultListener.onResult(json);
                }
                return;
            }
        } catch (JSONException e) {
            LocalLog.e("bad result: " + buff);
        }
        // Reached for error replies and for unparsable text alike; only the unparsable case is
        // logged first.
        buildEndResult(buff);
    }
}
