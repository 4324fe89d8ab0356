/*
 * Plain data holder: a region name and its list of cities.
 */
package com.ixnevel.mockexam.entity.address;

import java.util.List;

/**
 * 地区分组（省份/大区）及其城市
 */
public class AreaEntity {
    public String name;
    public List<MockExamAreaEntity> citys;
}
