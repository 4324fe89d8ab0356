/*
 * Loads an image into a Fresco view, optionally decoding it down to a target size.
 */
package com.ixnevel.corelib.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * 图片加载工具（Fresco）
 */
public class ImageLoaderUtils {

    private ImageLoaderUtils() {
    }

    /**
     * 按给定的宽高（px）缩小解码后显示图片；url 可以是网络地址或 file:// 地址
     */
    public static void loadImage(Context context, SimpleDraweeView view, String url, int width, int height) {
        // An empty url leaves the view untouched, so a recycled view keeps its previous image.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ImageRequestBuilder request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        // The resize applies only when both sides are positive; 0 for either side decodes at full
        // size.
        if (width > 0 && height > 0) {
            request.setResizeOptions(new ResizeOptions(width, height));
        }
        // Passing the old controller lets Fresco reuse it when the view is bound again.
        view.setController(Fresco.newDraweeControllerBuilder()
                .setOldController(view.getController())
                .setImageRequest(request.build())
                .build());
    }
}
