/*
 * Wraps Fresco for showing and evicting images by URI string. The singleton takes Fresco's image
 * pipeline in its constructor, so Fresco must be initialized before the first getInstance call;
 * exceptions from either method are printed and not rethrown.
 */
package com.example.ui.util;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

public class ImageLoader {
    private static ImageLoader instance = null;
    private ImagePipeline pipeline;

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    private ImageLoader() {
        pipeline = Fresco.getImagePipeline();
    }

    public void loadImage(SimpleDraweeView view, String imageSource, Drawable defaultDrawable) {
        try {
            // Null or empty source sets the fallback as the view's background, not its image, and
            // no URI is set.
            if (null == imageSource) {
                view.setBackground(defaultDrawable);
            } else {
                if (TextUtils.isEmpty(imageSource)) {
                    view.setBackground(defaultDrawable);
                } else {
                    view.setImageURI(Uri.parse(imageSource));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void evictImageCache(String imageSource) {
        try {
            // Only a non-null source is parsed and evicted from the pipeline's caches.
            if (null != pipeline && null != imageSource) {
                pipeline.evictFromCache(Uri.parse(imageSource));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
