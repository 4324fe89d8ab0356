/*
 * Receives the result of composing the dubbing and handles it on the UI thread. On success it
 * shows the activity's subtitle list with scores in a dialog and plays the composed audio once; on
 * failure it shows a toast and re-enables the dubbing button so the user can try again.
 */
package com.ixnevel.dubbing.ui;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.Tool.Function.ComposeVideoManager;
import com.ixnevel.corelib.utils.LogUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.dubbing.adapter.DubbingEvalAdapter;

/**
 * 配音合成的回调：关闭进度框；成功时显示完成的配音（评测过的句子和得分），并播放合成的配音，
 * 失败时提示并恢复配音按钮
 */
public class ComposeCallBack implements ComposeVideoManager.ComposeListener {
    private static final String TAG = "ComposeCallBack";

    private final DubbingListActivity mActivity;
    private final ProgressDialog mProgressDialog;

    public ComposeCallBack(DubbingListActivity activity, ProgressDialog progressDialog) {
        mActivity = activity;
        mProgressDialog = progressDialog;
    }

    @Override
    public void onComposeSuccess(String composePath) {
        mActivity.runOnUiThread(() -> {
            mProgressDialog.dismiss();
            // The progress dialog is dismissed before this check, so it never stays on screen even
            // when the activity is already finishing and no result dialog is shown.
            if (mActivity.isFinishing()) {
                return;
            }
            RecyclerView list = new RecyclerView(mActivity);
            list.setLayoutManager(new LinearLayoutManager(mActivity));
            list.setAdapter(new DubbingEvalAdapter(mActivity, mActivity.mVideoDubbingEntity.videoSubtitleList));
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(composePath);
                player.prepare();
                player.start();
            } catch (Exception e) {
                LogUtils.error(TAG, "play " + composePath + " failed: " + e);
            }
            new AlertDialog.Builder(mActivity)
                    .setTitle("我的配音")
                    .setView(list)
                    .setPositiveButton("完成", (dialog, which) -> dialog.dismiss())
                    .setOnDismissListener(dialog -> player.release())
                    .show();
        });
    }

    @Override
    public void onComposeFailed(String message) {
        mActivity.runOnUiThread(() -> {
            mProgressDialog.dismiss();
            ToastUtils.showShort(mActivity, "合成失败：" + message);
            mActivity.setGoDubbingEnable(true);
        });
    }
}
