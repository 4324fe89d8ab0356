/*
 * Carries a task id, an integer is_old value and remaining_time kept as text, filled by Gson and
 * copied through a Parcel as a String, an int and a String in that order.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PublishEntity implements Parcelable {
    @SerializedName("task_id")
    public String taskId;
    @SerializedName("is_old")
    public int isOld;
    /**
     * Kept as a String, so any time arithmetic needs the caller to parse it; Gson also accepts a
     * JSON number here.
     */
    @SerializedName("remaining_time")
    public String remainingTime;

    /**
     * Gson uses this no-arg constructor, so fields missing from the JSON stay null or 0.
     */
    public PublishEntity() {}

    protected PublishEntity(Parcel in) {
        this.taskId = in.readString();
        this.isOld = in.readInt();
        this.remainingTime = in.readString();
    }

    @Override
    public String toString() {
        return "PublishEntity{" +
                "taskId='" + taskId + '\'' +
                ", isOld=" + isOld +
                ", remainingTime='" + remainingTime + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.taskId);
        dest.writeInt(this.isOld);
        dest.writeString(this.remainingTime);
    }

    public static final Creator<PublishEntity> CREATOR = new Creator<PublishEntity>() {
        @Override
        public PublishEntity createFromParcel(Parcel source) {
            return new PublishEntity(source);
        }

        @Override
        public PublishEntity[] newArray(int size) {
            return new PublishEntity[size];
        }
    };
}
