/*
 * Holds one user's account, student, school, class, grade, textbook-version and term fields as a
 * Parcelable value, so Gson can fill it from JSON and Android components can pass it to each
 * other. Gson maps the snake_case JSON keys onto the annotated fields, and the other fields use
 * their own names as keys. writeToParcel and the Parcel constructor move all nineteen fields in
 * one fixed order. CREATOR is what the platform calls to rebuild an instance or an array.
 */
package com.ixnevel.corelib.entity.my;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ChangeClassEntity implements Parcelable {
    public int id;//用户id
    public String mobile;//手机号
    public String username;//登录的用户名
    public String truename;//真实姓名
    public int sex;//性别
    public String avatar;//用户头像
    public int role;//角色id
    /**
     * Gson reads and writes this field under the key given in the annotation instead of the field
     * name; the same holds for each annotated field below.
     */
    @SerializedName("vip_endtime")
    public String vipEndtime;//vip到期时间
    @SerializedName("student_id")
    public int studentId;//学生id
    @SerializedName("student_state")
    public String studentState;//学生状态
    @SerializedName("school_id")
    public int schoolId;//学校id
    @SerializedName("school_name")
    public String schoolName;//学校名称
    @SerializedName("class_id")
    public int classId;//班级id
    @SerializedName("class_name")
    public String className;//班级名称
    @SerializedName("grade_id")
    public int gradeId;//年级id
    @SerializedName("grade_name")
    public String gradeName;//年级名称
    @SerializedName("version_id")
    public int versionId;//教材版本id
    public int period;//学期
    @SerializedName("period_name")
    public String periodName;//学期名称

    /**
     * Leaves every int at 0 and every String at null until a caller or Gson fills them.
     */
    public ChangeClassEntity() {

    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null one prints as 'null'.
        return "ChangeClassEntity{" +
                "id=" + id +
                ", mobile='" + mobile + '\'' +
                ", username='" + username + '\'' +
                ", truename='" + truename + '\'' +
                ", sex=" + sex +
                ", avatar='" + avatar + '\'' +
                ", role=" + role +
                ", vipEndtime='" + vipEndtime + '\'' +
                ", studentId=" + studentId +
                ", studentState='" + studentState + '\'' +
                ", schoolId=" + schoolId +
                ", schoolName='" + schoolName + '\'' +
                ", classId=" + classId +
                ", className='" + className + '\'' +
                ", gradeId=" + gradeId +
                ", gradeName='" + gradeName + '\'' +
                ", versionId=" + versionId +
                ", period=" + period +
                ", periodName='" + periodName + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in declaration order. The Parcel constructor must read them back in
        // exactly this sequence and with the same int or String type, so a new field has to be
        // added at the same position in both methods.
        dest.writeInt(this.id);
        dest.writeString(this.mobile);
        dest.writeString(this.username);
        dest.writeString(this.truename);
        dest.writeInt(this.sex);
        dest.writeString(this.avatar);
        dest.writeInt(this.role);
        dest.writeString(this.vipEndtime);
        dest.writeInt(this.studentId);
        dest.writeString(this.studentState);
        dest.writeInt(this.schoolId);
        dest.writeString(this.schoolName);
        dest.writeInt(this.classId);
        dest.writeString(this.className);
        dest.writeInt(this.gradeId);
        dest.writeString(this.gradeName);
        dest.writeInt(this.versionId);
        dest.writeInt(this.period);
        dest.writeString(this.periodName);
    }

    /**
     * One misplaced read here shifts every later field onto the wrong value, because a Parcel
     * carries no field names.
     */
    protected ChangeClassEntity(Parcel in) {
        this.id = in.readInt();
        this.mobile = in.readString();
        this.username = in.readString();
        this.truename = in.readString();
        this.sex = in.readInt();
        this.avatar = in.readString();
        this.role = in.readInt();
        this.vipEndtime = in.readString();
        this.studentId = in.readInt();
        this.studentState = in.readString();
        this.schoolId = in.readInt();
        this.schoolName = in.readString();
        this.classId = in.readInt();
        this.className = in.readString();
        this.gradeId = in.readInt();
        this.gradeName = in.readString();
        this.versionId = in.readInt();
        this.period = in.readInt();
        this.periodName = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR when unparcelling, so it must stay
     * public, static and named this way.
     */
    public static final Creator<ChangeClassEntity> CREATOR = new Creator<ChangeClassEntity>() {
        @Override
        public ChangeClassEntity createFromParcel(Parcel source) {
            return new ChangeClassEntity(source);
        }

        @Override
        public ChangeClassEntity[] newArray(int size) {
            // Slots start as null, and the platform fills them afterwards.
            return new ChangeClassEntity[size];
        }
    };
}
