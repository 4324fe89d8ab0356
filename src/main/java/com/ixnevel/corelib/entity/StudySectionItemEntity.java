/*
 * Gson fills id and name; isSelect stays false unless the JSON has an isSelect member.
 */
package com.ixnevel.corelib.entity;

/**
 * 一个筛选条件
 */
public class StudySectionItemEntity {
    public String id;
    public String name;
    public boolean isSelect;
}
