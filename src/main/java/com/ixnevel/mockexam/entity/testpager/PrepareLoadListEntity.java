/*
 * Holds two lists of URL strings, decoded by Gson from sound_eng_urls and pic_urls, and parcels
 * them as two string lists in that order.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PrepareLoadListEntity implements Parcelable {


    @SerializedName("sound_eng_urls")
    public List<String> soundEngUrls;
    @SerializedName("pic_urls")
    public List<String> picUrls;

    public PrepareLoadListEntity() {
    }

    protected PrepareLoadListEntity(Parcel in) {
        // createStringArrayList returns null when the written list was null, so either field can
        // be null after unparceling, just as when Gson finds no key.
        this.soundEngUrls = in.createStringArrayList();
        this.picUrls = in.createStringArrayList();
    }

    @Override
    public String toString() {
        return "PrepareLoadListEntity{" +
                "soundEngUrls=" + soundEngUrls +
                ", picUrls=" + picUrls +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // soundEngUrls must be written first to match the read order in the constructor.
        dest.writeStringList(this.soundEngUrls);
        dest.writeStringList(this.picUrls);
    }

    public static final Creator<PrepareLoadListEntity> CREATOR = new Creator<PrepareLoadListEntity>() {
        @Override
        public PrepareLoadListEntity createFromParcel(Parcel source) {
            return new PrepareLoadListEntity(source);
        }

        @Override
        public PrepareLoadListEntity[] newArray(int size) {
            return new PrepareLoadListEntity[size];
        }
    };
}
