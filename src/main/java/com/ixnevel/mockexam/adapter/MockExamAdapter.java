/*
 * Binds each mock-exam paper to item_mock_exam, showing its name and a free or member tag, with
 * the placeholder handling from PlaceholderAdapter.
 */
package com.ixnevel.mockexam.adapter;

import android.content.Context;

import com.example.ui.adapter.PlaceholderAdapter;
import com.galnerex.common.adapter.base.ViewHolder;
import com.ixnevel.mockexam.R;
import com.ixnevel.mockexam.entity.MockExamItemEntity;

import java.util.List;

/**
 * 模考试卷列表：试卷名称，以及免费/会员标记
 */
public class MockExamAdapter extends PlaceholderAdapter<MockExamItemEntity> {

    public MockExamAdapter(Context context, List<MockExamItemEntity> entityList) {
        super(context, R.layout.item_mock_exam, entityList);
    }

    @Override
    protected void convert(ViewHolder holder, MockExamItemEntity item) {
        holder.setText(R.id.exam_name, item.name);
        // Only free == 1 shows the free tag; 0 or any other value shows the member tag.
        holder.setText(R.id.exam_tag, item.free == 1 ? "免费" : "会员");
    }
}
