/*
 * Plain data holder for one option; pic holds a picture address string.
 */
package com.ixnevel.mockexam.entity.choice;

/**
 * 选择题的一个选项：文字、图片地址和选项字母（A、B、C…）
 */
public class ChoiceItemEntity {
    public String name;
    public String pic;
    public String answer;
}
