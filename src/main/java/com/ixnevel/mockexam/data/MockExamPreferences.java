/*
 * Gives the code that writes the area the same AreaStore instance type.
 */
package com.ixnevel.mockexam.data;

import android.content.Context;

/**
 * 地区选择的写入一方：与 AreaStore 是同一个存储
 */
public class MockExamPreferences {

    public static AreaStore getInstance(Context context) {
        return AreaStore.getInstance(context);
    }
}
