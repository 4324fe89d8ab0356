/*
 * Public-field filter holder that pairs the area ids already chosen with the grouped areas offered
 * for choice.
 */
package com.ixnevel.mockexam.entity.address;

import java.util.List;

/**
 * 筛选条件：当前已选的条件和可选的条件
 */
public class ScreeningEntity {
    public CurCondition curCondition;
    public DicCondition dicCondition;

    public static class CurCondition {
        public List<String> area;//已选地区id
    }

    public static class DicCondition {
        public List<AreaEntity> area;//可选地区
    }
}
