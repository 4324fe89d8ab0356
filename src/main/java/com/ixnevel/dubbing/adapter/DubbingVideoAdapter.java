/*
 * Binds dubbing video rows into item_dubbing_video through PlaceholderAdapter's convert hook.
 */
package com.ixnevel.dubbing.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.example.ui.adapter.PlaceholderAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galnerex.common.adapter.base.ViewHolder;
import com.ixnevel.corelib.entity.data.DubbingVideoData;
import com.ixnevel.res.R;

import java.util.List;

/**
 * 配音视频列表：封面、标题、免费或会员标记
 */
public class DubbingVideoAdapter extends PlaceholderAdapter<DubbingVideoData> {

    public DubbingVideoAdapter(Context context, List<DubbingVideoData> datas) {
        super(context, R.layout.item_dubbing_video, datas);
    }

    @Override
    protected void convert(ViewHolder holder, DubbingVideoData item) {
        SimpleDraweeView cover = holder.getView(R.id.cover);
        // An empty imgpath skips setImageURI, so a recycled row may keep an earlier cover.
        if (!TextUtils.isEmpty(item.imgpath)) {
            cover.setImageURI(Uri.parse(item.imgpath));
        }
        holder.setText(R.id.title, item.title);
        // Only free == 1 shows 免费; every other value, 0 included, shows VIP.
        holder.setText(R.id.free, item.free == 1 ? "免费" : "VIP");
    }
}
