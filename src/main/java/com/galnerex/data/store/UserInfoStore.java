/*
 * Holds the current user's profile as typed values in the user_info preferences file, through one
 * eager instance whose prefs field stays null until init runs. Each setter opens its own editor
 * and applies one key, so a run of setters is a series of separate asynchronous writes. The
 * getters read with fixed defaults: 0 for numbers and an empty string for text. That is also what
 * they return after clear.
 */
package com.galnerex.data.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前用户信息，保存在 SharedPreferences；同一个值的几种写法（setTrueName/setTruename/setRealName 等）读写同一个键
 */
public class UserInfoStore {

    private static final UserInfoStore INSTANCE = new UserInfoStore();

    /**
     * Calling any setter, getter or clear before init dereferences null and throws
     * NullPointerException.
     */
    private SharedPreferences prefs;

    public static UserInfoStore getInstance() {
        return INSTANCE;
    }

    /**
     * 在 Application 中调用一次
     */
    public static void init(Context context) {
        // Uses the application context, so the preferences don't hold on to an activity. Calling
        // init again replaces the prefs object on the shared instance.
        INSTANCE.prefs = context.getApplicationContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
    }

    public void clear() {
        // Removes every key in user_info, so every getter afterwards returns its default; for
        // example getUserId gives 0 and getMobile gives an empty string.
        prefs.edit().clear().apply();
    }

    public void setId(int value) {
        prefs.edit().putInt("user_id", value).apply();
    }

    /**
     * Same key as setId; whichever of the two runs last wins.
     */
    public void setUserId(int value) {
        prefs.edit().putInt("user_id", value).apply();
    }

    public void setSex(int value) {
        prefs.edit().putInt("sex", value).apply();
    }

    public void setRole(int value) {
        prefs.edit().putInt("role", value).apply();
    }

    public void setVip(int value) {
        prefs.edit().putInt("vip", value).apply();
    }

    /**
     * Writes the same vip key as setVip, which getIsVip and getVipState both read.
     */
    public void setIsVip(int value) {
        prefs.edit().putInt("vip", value).apply();
    }

    public void setStudentId(int value) {
        prefs.edit().putInt("student_id", value).apply();
    }

    public void setSchoolId(int value) {
        prefs.edit().putInt("school_id", value).apply();
    }

    public void setClassId(int value) {
        prefs.edit().putInt("class_id", value).apply();
    }

    public void setGradeId(int value) {
        prefs.edit().putInt("grade_id", value).apply();
    }

    /**
     * Shares grade_id with setGradeId; the login screen stores its parsed grade through this
     * method.
     */
    public void setGrade(int value) {
        prefs.edit().putInt("grade_id", value).apply();
    }

    public void setVersionId(int value) {
        prefs.edit().putInt("version_id", value).apply();
    }

    public void setPeriod(int value) {
        prefs.edit().putInt("period", value).apply();
    }

    public void setUserType(int value) {
        prefs.edit().putInt("user_type", value).apply();
    }

    public void setMobile(String value) {
        prefs.edit().putString("mobile", value).apply();
    }

    public void setUsername(String value) {
        prefs.edit().putString("user_name", value).apply();
    }

    public void setUserName(String value) {
        prefs.edit().putString("user_name", value).apply();
    }

    public void setNickName(String value) {
        prefs.edit().putString("nick_name", value).apply();
    }

    public void setTrueName(String value) {
        prefs.edit().putString("true_name", value).apply();
    }

    public void setTruename(String value) {
        prefs.edit().putString("true_name", value).apply();
    }

    public void setRealName(String value) {
        prefs.edit().putString("true_name", value).apply();
    }

    public void setAvatar(String value) {
        prefs.edit().putString("avatar", value).apply();
    }

    public void setVipEndTime(String value) {
        prefs.edit().putString("vip_end_time", value).apply();
    }

    public void setVipEndtime(String value) {
        prefs.edit().putString("vip_end_time", value).apply();
    }

    public void setStudentState(String value) {
        prefs.edit().putString("student_state", value).apply();
    }

    public void setSchoolName(String value) {
        prefs.edit().putString("school_name", value).apply();
    }

    public void setClassName(String value) {
        prefs.edit().putString("class_name", value).apply();
    }

    public void setGradeName(String value) {
        prefs.edit().putString("grade_name", value).apply();
    }

    public void setPeriodName(String value) {
        prefs.edit().putString("period_name", value).apply();
    }

    /**
     * Returns 0 when no id has been stored, which callers can't tell apart from a stored 0.
     */
    public int getUserId() {
        return prefs.getInt("user_id", 0);
    }

    public int getIsVip() {
        return prefs.getInt("vip", 0);
    }

    public int getVipState() {
        return prefs.getInt("vip", 0);
    }

    public int getStudentId() {
        return prefs.getInt("student_id", 0);
    }

    public String getMobile() {
        return prefs.getString("mobile", "");
    }

    public String getUserName() {
        return prefs.getString("user_name", "");
    }

    public String getTrueName() {
        return prefs.getString("true_name", "");
    }

    public String getAvatar() {
        return prefs.getString("avatar", "");
    }

    /**
     * Reads the school_name key written by setSchoolName.
     */
    public String getSchool() {
        return prefs.getString("school_name", "");
    }

    public int getClassId() {
        return prefs.getInt("class_id", 0);
    }

    public String getClassName() {
        return prefs.getString("class_name", "");
    }
}
