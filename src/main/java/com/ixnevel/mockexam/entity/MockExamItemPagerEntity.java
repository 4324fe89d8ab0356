/*
 * One page of papers; Gson maps is_vip to isVip, while has_unfinished keeps its JSON name.
 */
package com.ixnevel.mockexam.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 模考列表的一页
 */
public class MockExamItemPagerEntity {
    public List<MockExamItemEntity> paper;//试卷
    @SerializedName("is_vip")
    public int isVip;//是否会员
    public int has_unfinished;//1 有未完成的模考
}
