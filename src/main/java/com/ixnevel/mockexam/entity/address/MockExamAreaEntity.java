/*
 * Plain mutable city record: id, display name and a selection flag.
 */
package com.ixnevel.mockexam.entity.address;

/**
 * 城市
 */
public class MockExamAreaEntity {
    public String id;
    public String name;
    public boolean isSelect;//是否选中
}
