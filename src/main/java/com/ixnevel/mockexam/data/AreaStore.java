/*
 * Stores the chosen mock-exam area in the private "mock_exam_area" preferences; every instance
 * reads and writes the same keys, and setters save asynchronously through apply.
 */
package com.ixnevel.mockexam.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 模考选择的地区（id 和名称），保存在 SharedPreferences；未选择时为全国（id 为空）。
 * 写入一方用的名字 MockExamPreferences 指向同一个存储。
 */
public class AreaStore {

    private final SharedPreferences prefs;

    private AreaStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("mock_exam_area", Context.MODE_PRIVATE);
    }

    /**
     * 数据都在 SharedPreferences 里（系统按文件名缓存它），每次取得的存储读写同一份数据
     */
    public static AreaStore getInstance(Context context) {
        return new AreaStore(context);
    }

    public String getAreaCode() {
        // Reads the "area_id" key written by setAreaId; an empty string means no area chosen,
        // which is nationwide.
        return prefs.getString("area_id", "");
    }

    public void setAreaId(String id) {
        prefs.edit().putString("area_id", id).apply();
    }

    public String getAreaName() {
        // Falls back to the nationwide name when nothing is saved.
        return prefs.getString("area_name", "全国");
    }

    public void setAreaName(String name) {
        prefs.edit().putString("area_name", name).apply();
    }
}
