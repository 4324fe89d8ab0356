/*
 * Plain data for one paper row in MockExamItemPagerEntity.paper.
 */
package com.ixnevel.mockexam.entity;

/**
 * 模考列表中的一份试卷
 */
public class MockExamItemEntity {
    public String id;//试卷id
    public String name;//试卷名称
    public int free;//1 免费
    public int isVip;//所在页的会员标记，由列表页复制过来
}
