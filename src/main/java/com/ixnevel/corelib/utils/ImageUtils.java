/*
 * Converts a bitmap to PNG bytes in memory; PNG is lossless, so the quality value 100 has no
 * effect.
 */
package com.ixnevel.corelib.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * 图片转成 PNG 数据
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
