/*
 * Completed mock-exam records reuse RecordsAdapter as it is; the constructor only passes the
 * activity and list through.
 */
package com.ixnevel.mockexam.adapter;

import android.app.Activity;

import com.ixnevel.mockexam.entity.MockExamRecordsEntity;

import java.util.List;

/**
 * 已完成的模考记录：行样式（成绩着色）和空视图与批改记录相同
 */
public class ExamRecordsAdapter extends RecordsAdapter {

    public ExamRecordsAdapter(Activity activity, List<MockExamRecordsEntity> entityList) {
        super(activity, entityList);
    }
}
