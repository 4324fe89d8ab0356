/*
 * Receives the login response through Gson, which fills the private fields by reflection, so the
 * class needs no setters and offers read-only getters. @SerializedName maps JSON keys that are
 * snake_case or named differently onto the Java field names.
 */
package com.example.ui.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 登录结果：用户资料和登录凭证（token）
 */
public class UserLoginEntity {
    @SerializedName("id")
    private int userId;//用户id
    @SerializedName("nickname")
    private String nickName;//昵称
    @SerializedName("username")
    private String userName;//登录的用户名
    private String mobile;//手机号
    private String avatar;//用户头像
    @SerializedName("school_id")
    private int schoolId;//学校id
    @SerializedName("school_name")
    private String schoolName;//学校名称
    /**
     * The key grade_id maps to a field named grade, so look for grade_id when matching this field
     * to the JSON.
     */
    @SerializedName("grade_id")
    private String grade;//年级（文本形式的年级id）
    private int sex;//性别
    @SerializedName("class_id")
    private int classId;//班级id
    @SerializedName("class_name")
    private String className;//班级名称
    @SerializedName("truename")
    private String realName;//真实姓名
    /**
     * Public and without a getter, so callers read userType directly.
     */
    @SerializedName("user_type")
    public int userType;//用户类型，1 为学生
    private String token;//登录凭证

    public int getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getUserName() {
        return userName;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public String getGrade() {
        return grade;
    }

    public int getSex() {
        return sex;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getRealName() {
        return realName;
    }

    public String getToken() {
        return token;
    }
}
