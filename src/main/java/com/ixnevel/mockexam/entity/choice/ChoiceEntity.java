/*
 * Plain data holder pairing a question title with its option list.
 */
package com.ixnevel.mockexam.entity.choice;

import java.util.List;

/**
 * 选择题：题目和选项
 */
public class ChoiceEntity {
    public String title;
    public List<ChoiceItemEntity> choiceItems;
}
