/*
 * Mutable public-field holder; callers read and flip selected directly.
 */
package com.example.ui.model;

/**
 * 选择列表的一项：id、显示的文字、是否选中
 */
public class ListItem {
    public String id;
    public String title;
    public boolean selected;
}
