/*
 * Holds a phone number and an is_used flag, filled by Gson from JSON and passed between Android
 * components as a Parcelable. writeToParcel writes mobile then isUsed, and the Parcel constructor
 * reads them back in that order.
 */
package com.galnerex.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckBindMobileEntity implements Parcelable {
    public String mobile;
    @SerializedName("is_used")
    public int isUsed;

    public CheckBindMobileEntity() {

    }

    /**
     * Reads must follow writeToParcel's order exactly; swapping them would read the string as the
     * int and the int as the string.
     */
    protected CheckBindMobileEntity(Parcel in) {
        mobile = in.readString();
        isUsed = in.readInt();
    }

    public static final Creator<CheckBindMobileEntity> CREATOR = new Creator<CheckBindMobileEntity>() {
        @Override
        public CheckBindMobileEntity createFromParcel(Parcel in) {
            return new CheckBindMobileEntity(in);
        }

        @Override
        public CheckBindMobileEntity[] newArray(int size) {
            return new CheckBindMobileEntity[size];
        }
    };

    @Override
    public String toString() {
        return "CheckBindMobileEntity{" +
                "mobile=" + mobile +
                ", isUsed=" + isUsed +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mobile);
        dest.writeInt(isUsed);
    }
}
