package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.c.a.a.c_2;

/**
 * Paper metadata. Twenty-five fields cross the parcel, so the constructor and writeToParcel must
 * list them in identical order with identical types.
 */
public class PagerEntity implements Parcelable {
    @c_2(a = "id")
    public String id;
    @c_2(a = "create_id")
    public String createId;
    @c_2(a = "created")
    public String created;
    @c_2(a = "update_id")
    public String updateId;
    @c_2(a = "updated")
    public String updated;
    @c_2(a = "state")
    public int state;
    @c_2(a = "category")
    public int category;
    @c_2(a = "atype")
    public int atype;
    @c_2(a = "stype")
    public int stype;
    @c_2(a = "aname")
    public String aname;
    @c_2(a = "area_code")
    public String areaCode;
    @c_2(a = "partyear")
    public int partyear;
    @c_2(a = "subject")
    public int subject;
    @c_2(a = "period")
    public int period;
    @c_2(a = "semester")
    public int semester;
    @c_2(a = "memo")
    public String memo;
    @c_2(a = "download")
    public String download;
    @c_2(a = "etype")
    public int etype;
    @c_2(a = "school_id")
    public int schoolId;
    @c_2(a = "auditing")
    public int auditing;
    @c_2(a = "is_del")
    public int isDel;
    @c_2(a = "total_score")
    public int totalScore;
    @c_2(a = "total_time")
    public int totalTime;
    @c_2(a = "app_id")
    public String appId;
    @c_2(a = "sort")
    public int sort;

    public PagerEntity() {
    }

    /**
     * One missing or extra read shifts every later field. For example, dropping the read of state
     * would load state's value into category and category's value into atype, and so on down to
     * sort.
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
     * No field holds a file descriptor, which is why this returns 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings and ints alternate in small groups. When editing, change the matching read in the
     * constructor at the same spot.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
     * Looked up when a PagerEntity is nested in another parcel, as with TestPaperEntity.pager read
     * through readParcelable.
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
