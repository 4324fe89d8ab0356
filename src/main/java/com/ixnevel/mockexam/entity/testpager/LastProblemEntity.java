/*
 * A parcelable holder with one id field that Gson fills from the id key, so the resume point can
 * travel inside Intent extras. The whole parcel is that single string. writeToParcel and the
 * Parcel constructor must keep writing and reading exactly one value in the same position.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The question an unfinished exam stopped at. id is the paper node id that AnswerHomeActivity
 * looks up to resume from.
 */
public class LastProblemEntity implements Parcelable {
    @SerializedName("id")
    public String id;

    public LastProblemEntity() {
    }

    protected LastProblemEntity(Parcel in) {
        this.id = in.readString();
    }

    @Override
    public String toString() {
        return "LastProblemEntity{" +
                "id='" + id + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
    }

    /**
     * Android's required factory for rebuilding instances from a Parcel, and for allocating typed
     * arrays of them.
     */
    public static final Creator<LastProblemEntity> CREATOR = new Creator<LastProblemEntity>() {
        @Override
        public LastProblemEntity createFromParcel(Parcel source) {
            return new LastProblemEntity(source);
        }

        @Override
        public LastProblemEntity[] newArray(int size) {
            return new LastProblemEntity[size];
        }
    };
}
