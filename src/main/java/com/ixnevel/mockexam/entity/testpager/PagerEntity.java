/*
 * Carries the full record of one paper as the server sends it, twenty-five fields under snake_case
 * JSON keys mapped by Gson, and moves it through a Parcel. writeToParcel emits each field once in
 * declaration order, and the Parcel constructor reads them back in that same order. The stream is
 * positional, with no field tags. Because Strings and ints alternate in blocks, inserting,
 * dropping or reordering a field in only one of the two methods shifts every later read and yields
 * wrong values or a failed read.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PagerEntity implements Parcelable {
    @SerializedName("id")
    public String id;
    @SerializedName("create_id")
    public String createId;
    /**
     * created and updated stay as raw Strings; this class does no date parsing.
     */
    @SerializedName("created")
    public String created;
    @SerializedName("update_id")
    public String updateId;
    @SerializedName("updated")
    public String updated;
    @SerializedName("state")
    public int state;
    @SerializedName("category")
    public int category;
    @SerializedName("atype")
    public int atype;
    @SerializedName("stype")
    public int stype;
    @SerializedName("aname")
    public String aname;
    @SerializedName("area_code")
    public String areaCode;
    @SerializedName("partyear")
    public int partyear;
    @SerializedName("subject")
    public int subject;
    @SerializedName("period")
    public int period;
    @SerializedName("semester")
    public int semester;
    @SerializedName("memo")
    public String memo;
    @SerializedName("download")
    public String download;
    @SerializedName("etype")
    public int etype;
    /**
     * Unlike the String ids here, schoolId is an int, so it cannot hold null; when school_id is
     * missing from the JSON, Gson leaves it at 0 from the no-arg constructor.
     */
    @SerializedName("school_id")
    public int schoolId;
    @SerializedName("auditing")
    public int auditing;
    @SerializedName("is_del")
    public int isDel;
    /**
     * These are ints here, while AnswerPaperEntity keeps total_time as a long and total_score as a
     * double, so converting between the two types can truncate.
     */
    @SerializedName("total_score")
    public int totalScore;
    @SerializedName("total_time")
    public int totalTime;
    @SerializedName("app_id")
    public String appId;
    @SerializedName("sort")
    public int sort;

    public PagerEntity() {
    }

    /**
     * Rebuilds an instance only from a Parcel written by writeToParcel; null Strings written there
     * come back as null.
     */
    protected PagerEntity(Parcel in) {
        this.id = in.readString();
        this.createId = in.readString();
        this.created = in.readString();
        this.updateId = in.readString();
        this.updated = in.readString();
        this.state = in.readInt();
        this.category = in.readInt();
        this.atype = in.readInt();
        this.stype = in.readInt();
        this.aname = in.readString();
        this.areaCode = in.readString();
        this.partyear = in.readInt();
        this.subject = in.readInt();
        this.period = in.readInt();
        this.semester = in.readInt();
        this.memo = in.readString();
        this.download = in.readString();
        this.etype = in.readInt();
        this.schoolId = in.readInt();
        this.auditing = in.readInt();
        this.isDel = in.readInt();
        this.totalScore = in.readInt();
        this.totalTime = in.readInt();
        this.appId = in.readString();
        this.sort = in.readInt();
    }

    /**
     * Quotes the String fields and prints the ints bare; a null String appears as 'null' inside
     * the quotes.
     */
    @Override
    public String toString() {
        return "PagerEntity{" +
                "id='" + id + '\'' +
                ", createId='" + createId + '\'' +
                ", created='" + created + '\'' +
                ", updateId='" + updateId + '\'' +
                ", updated='" + updated + '\'' +
                ", state=" + state +
                ", category=" + category +
                ", atype=" + atype +
                ", stype=" + stype +
                ", aname='" + aname + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", partyear=" + partyear +
                ", subject=" + subject +
                ", period=" + period +
                ", semester=" + semester +
                ", memo='" + memo + '\'' +
                ", download='" + download + '\'' +
                ", etype=" + etype +
                ", schoolId=" + schoolId +
                ", auditing=" + auditing +
                ", isDel=" + isDel +
                ", totalScore=" + totalScore +
                ", totalTime=" + totalTime +
                ", appId='" + appId + '\'' +
                ", sort=" + sort +
                '}';
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // From here the order must match the Parcel constructor line for line: five Strings, four
        // ints, two Strings, four ints, two Strings, six ints, then a String and an int.
        dest.writeString(this.id);
        dest.writeString(this.createId);
        dest.writeString(this.created);
        dest.writeString(this.updateId);
        dest.writeString(this.updated);
        dest.writeInt(this.state);
        dest.writeInt(this.category);
        dest.writeInt(this.atype);
        dest.writeInt(this.stype);
        dest.writeString(this.aname);
        dest.writeString(this.areaCode);
        dest.writeInt(this.partyear);
        dest.writeInt(this.subject);
        dest.writeInt(this.period);
        dest.writeInt(this.semester);
        dest.writeString(this.memo);
        dest.writeString(this.download);
        dest.writeInt(this.etype);
        dest.writeInt(this.schoolId);
        dest.writeInt(this.auditing);
        dest.writeInt(this.isDel);
        dest.writeInt(this.totalScore);
        dest.writeInt(this.totalTime);
        dest.writeString(this.appId);
        dest.writeInt(this.sort);
    }

    /**
     * The Parcel machinery looks this field up by name; without it, readParcelable and
     * createTypedArrayList cannot rebuild a PagerEntity.
     */
    public static final Creator<PagerEntity> CREATOR = new Creator<PagerEntity>() {
        @Override
        public PagerEntity createFromParcel(Parcel source) {
            return new PagerEntity(source);
        }

        @Override
        public PagerEntity[] newArray(int size) {
            return new PagerEntity[size];
        }
    };
}
