/*
 * Singleton that runs a three-step pick: camera or gallery, then CutActivity, then the callback.
 * It stores the callback, options and camera file between steps, so only one pick runs at a time
 * and a new start replaces the old callback. The host Activity must forward onActivityResult here.
 * A cancelled step or a missing callback ends the flow silently, and the callback is cleared
 * before it runs.
 */
package com.ixnevel.corelib.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.ixnevel.corelib.ui.CutActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 选图片：拍照或从相册选一张，再到 CutActivity 裁成正方形，结果交给回调。
 * 请求码 10000 拍照、10001 相册、10002 裁剪，结果由页面的 onActivityResult 交给 {@link #onActivityResultCb}。
 */
public class PictureSelectUtils {

    public static final int REQUEST_CAMERA = 10000;
    public static final int REQUEST_GALLERY = 10001;
    public static final int REQUEST_CROP = 10002;

    /**
     * Eager singleton; its state outlives any one Activity, so the stored callback keeps whatever
     * it captures until the crop result arrives.
     */
    private static final PictureSelectUtils INSTANCE = new PictureSelectUtils();

    /**
     * mCallback and mOptions are set by each start method and read by later results; the camera
     * file is always camera.jpg, so each photo overwrites the last one.
     */
    private EpzPictureSelectedCallback mCallback;
    private Options mOptions;
    /**
     * 拍照保存的文件
     */
    private File mCameraFile;

    /**
     * 选好（已裁剪）的图片
     */
    public interface EpzPictureSelectedCallback {
        void onPictureSelectedCallback(Bitmap bitmap, File file);
    }

    /**
     * 选图参数
     */
    public static class Options {
        /**
         * 裁剪后的边长（像素）
         */
        public int size = 300;
    }

    public static PictureSelectUtils getInstance() {
        return INSTANCE;
    }

    /**
     * 拍照：照片存到缓存目录，经 FileProvider 交给相机
     */
    public void startCameraPick(Activity activity, EpzPictureSelectedCallback callback, Options options) {
        mCallback = callback;
        mOptions = options;
        File dir = new File(activity.getCacheDir(), "pick");
        dir.mkdirs();
        mCameraFile = new File(dir, "camera.jpg");
        // The authority must match a FileProvider declared as the package name plus .fileprovider,
        // or getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", mCameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // These grants let the camera app write the photo through the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 从相册选一张图片
     */
    public void startGalleryPick(Activity activity, EpzPictureSelectedCallback callback, Options options) {
        mCallback = callback;
        mOptions = options;
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void onActivityResultCb(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any other request code also reaches the default branch and is ignored, so forwarding
        // every result here is harmless.
        if (resultCode != Activity.RESULT_OK || mCallback == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CAMERA:
                // The cropper gets a file Uri to the photo; CutActivity reads it through its
                // ContentResolver, which opens file Uris directly.
                startCrop(activity, Uri.fromFile(mCameraFile));
                break;
            case REQUEST_GALLERY:
                // A gallery result without data is dropped, and the callback stays set.
                if (data != null && data.getData() != null) {
                    startCrop(activity, data.getData());
                }
                break;
            case REQUEST_CROP:
                File file = new File(CutActivity.getAvatarPath(activity) + CutActivity.AVATAR_PATH);
                Bitmap bitmap = null;
                try (InputStream in = new FileInputStream(file)) {
                    // A missing file or failed decode leaves bitmap null; the callback still runs
                    // with the file.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    LogUtils.error("PictureSelectUtils", "读取裁剪结果失败：" + e);
                }
                EpzPictureSelectedCallback callback = mCallback;
                // Cleared before the call, so a callback that starts a new pick keeps its new
                // callback, and a repeated crop result is ignored.
                mCallback = null;
                callback.onPictureSelectedCallback(bitmap, file);
                break;
            default:
                break;
        }
    }

    private void startCrop(Activity activity, Uri source) {
        Intent intent = new Intent(activity, CutActivity.class);
        intent.putExtra(CutActivity.EXTRA_SOURCE, source.toString());
        intent.putExtra(CutActivity.EXTRA_SIZE, mOptions == null ? new Options().size : mOptions.size);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
