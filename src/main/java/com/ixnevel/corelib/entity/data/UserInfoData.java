/*
 * Read-only holder of the class, school and real name returned after an edit; with getters only,
 * nothing in the class assigns the fields, so they stay 0 or null unless something sets them
 * reflectively, such as a JSON parser.
 */
package com.ixnevel.corelib.entity.data;

/**
 * 修改班级、修改姓名后返回的用户数据
 */
public class UserInfoData {
    private int class_id;
    private String class_name;
    private int school_id;
    private String school_name;
    private String truename;

    public int getClass_id() {
        return class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public int getSchool_id() {
        return school_id;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getTruename() {
        return truename;
    }
}
