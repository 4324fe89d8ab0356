/*
 * Crop screen started for a result with a source Uri string and a target edge size. onCreate
 * decodes and crops at once and shows the bitmap; confirm writes it as PNG and returns RESULT_OK.
 * Cancel or a failed read finishes without setting a result, so the caller sees RESULT_CANCELED.
 * The output file name is fixed, so each crop overwrites the previous one.
 */
package com.ixnevel.corelib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnevel.corelib.R;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.utils.ImageUtils;
import com.ixnevel.corelib.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪头像：取图片中间最大的正方形，缩放到指定边长，确定后存为
 * {@link #getAvatarPath(Context)} + {@link #AVATAR_PATH}，以 RESULT_OK 返回
 */
public class CutActivity extends BaseActivity {

    /**
     * 裁剪结果的文件名
     */
    public static final String AVATAR_PATH = "avatar.png";

    /**
     * 原图的地址（Uri 字符串，file 或 content）
     */
    public static final String EXTRA_SOURCE = "cut_source";

    /**
     * 裁剪后的边长（像素）
     */
    public static final String EXTRA_SIZE = "cut_size";

    /**
     * Set in onCreate and never null once onCreate passes its check; save writes it.
     */
    private Bitmap mCutBitmap;

    /**
     * 裁剪结果所在的目录（以 / 结尾）
     */
    public static String getAvatarPath(Context context) {
        // The mkdirs result is ignored; if the directory cannot be made, the write in save fails
        // and shows the error toast. PictureSelectUtils reads the result file through this same
        // path.
        File dir = new File(context.getFilesDir(), "avatar");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        getToolbar(true, "裁剪头像");
        // The size falls back to 300 when the extra is absent, the same as the default in
        // PictureSelectUtils.Options.
        mCutBitmap = cut(getIntent().getStringExtra(EXTRA_SOURCE), getIntent().getIntExtra(EXTRA_SIZE, 300));
        if (mCutBitmap == null) {
            ToastUtils.showShort(this, "图片读取失败");
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.cut_image)).setImageBitmap(mCutBitmap);
        findViewById(R.id.cut_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.cut_confirm).setOnClickListener(v -> save());
    }

    /**
     * 读原图，取中间的正方形并缩放到 size × size
     */
    private Bitmap cut(String source, int size) {
        if (source == null) {
            return null;
        }
        Uri uri = Uri.parse(source);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(uri, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // 大图先按 2 的倍数缩小读入，短边不小于 size
        options.inSampleSize = 1;
        // Example: 4000x3000 with size 300: 3000/2=1500, 3000/4=750 and 3000/8=375 all pass,
        // 3000/16=187 fails, so inSampleSize ends at 8 and the decode gives 500x375.
        while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(uri, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets center the square: for 500x375, side is 375 and the crop starts at x=62,
        // y=0. It is then scaled to size x size, which enlarges images that are smaller than size.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, size, size, true);
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) {
        // A separate stream is opened for each call because a decode consumes it; any IOException
        // or RuntimeException becomes null, which cut treats as a read failure.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private void save() {
        // On a write failure the activity stays open, so the user can confirm again.
        try (FileOutputStream out = new FileOutputStream(getAvatarPath(this) + AVATAR_PATH)) {
            out.write(ImageUtils.bitmap2Bytes(mCutBitmap));
        } catch (IOException e) {
            ToastUtils.showShort(this, "头像保存失败");
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected View initSkinView() {
        return null;
    }
}
