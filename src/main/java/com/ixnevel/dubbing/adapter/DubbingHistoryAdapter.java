/*
 * Binds dubbing record rows into item_dubbing_history through PlaceholderAdapter's convert hook.
 */
package com.ixnevel.dubbing.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.example.ui.adapter.PlaceholderAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galnerex.common.adapter.base.ViewHolder;
import com.ixnevel.corelib.entity.dub.VideoDubrecordEntity;
import com.ixnevel.res.R;

import java.util.List;

/**
 * 配音记录列表：封面、视频标题、得分和配音时间
 */
public class DubbingHistoryAdapter extends PlaceholderAdapter<VideoDubrecordEntity> {

    public DubbingHistoryAdapter(Context context, List<VideoDubrecordEntity> datas) {
        super(context, R.layout.item_dubbing_history, datas);
    }

    @Override
    protected void convert(ViewHolder holder, VideoDubrecordEntity item) {
        SimpleDraweeView cover = holder.getView(R.id.cover);
        // An empty imgpath skips setImageURI, so a recycled row may keep the cover of an earlier
        // record.
        if (!TextUtils.isEmpty(item.imgpath)) {
            cover.setImageURI(Uri.parse(item.imgpath));
        }
        holder.setText(R.id.title, item.title);
        // The score is shown with 分 appended; a null score prints as null分.
        holder.setText(R.id.score, item.score + "分");
        holder.setText(R.id.time, item.createTime);
    }
}
