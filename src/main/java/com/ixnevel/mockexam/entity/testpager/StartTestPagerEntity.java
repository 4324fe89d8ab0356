/*
 * Holds two longs read from starttime and retime, a result id, a result end time kept as text, and
 * a nested lastProblem object, and copies them all through a Parcel. The nested object goes
 * through writeParcelable, which records its class name. It is read back with LastProblemEntity's
 * class loader, so that type must stay Parcelable for this class to parcel at all.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StartTestPagerEntity implements Parcelable {
    @SerializedName("starttime")
    public long startTime;
    @SerializedName("retime")
    public long reTime;
    @SerializedName("resultid")
    public String resultId;
    @SerializedName("result_end_time")
    public String resultEndTime;
    /**
     * Has no SerializedName key like the other fields, yet it is still parceled. A null value round-trips as
     * null.
     */
    public LastProblemEntity lastProblem;

    public StartTestPagerEntity() {
    }

    protected StartTestPagerEntity(Parcel in) {
        this.startTime = in.readLong();
        this.reTime = in.readLong();
        this.resultId = in.readString();
        this.resultEndTime = in.readString();
        // The class loader argument lets Parcel find LastProblemEntity's CREATOR among the app's
        // own classes.
        this.lastProblem = in.readParcelable(LastProblemEntity.class.getClassLoader());
    }

    @Override
    public String toString() {
        return "StartTestPagerEntity{" +
                "startTime=" + startTime +
                ", reTime=" + reTime +
                ", resultId='" + resultId + '\'' +
                ", resultEndTime='" + resultEndTime + '\'' +
                ", lastProblem=" + lastProblem +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two longs go first; the constructor reads startTime before reTime, so swapping them
        // here would silently exchange their values.
        dest.writeLong(this.startTime);
        dest.writeLong(this.reTime);
        dest.writeString(this.resultId);
        dest.writeString(this.resultEndTime);
        dest.writeParcelable(this.lastProblem, flags);
    }

    public static final Parcelable.Creator<StartTestPagerEntity> CREATOR = new Parcelable.Creator<StartTestPagerEntity>() {
        @Override
        public StartTestPagerEntity createFromParcel(Parcel source) {
            return new StartTestPagerEntity(source);
        }

        @Override
        public StartTestPagerEntity[] newArray(int size) {
            return new StartTestPagerEntity[size];
        }
    };
}
