/*
 * Carries one video's dubbing data between Android components as a Parcelable; writeToParcel and
 * the Parcel constructor must handle the fields in exactly the same order, strings directly and
 * the subtitle list as one Serializable. A new field must go into both places at the same
 * position, or every later field is read into the wrong variable.
 */
package com.ixnevel.corelib.entity.dub;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个视频的配音数据：字幕句子、视频和封面地址，以及原视频、干音、合成结果的本地路径
 */
public class VideoDubbingEntity implements Parcelable {
    public String videoKey;
    public String title;
    public String videoUrl;
    public String imgpath;
    public List<VideoLetterEntity> videoSubtitleList;
    public String saveOrgPath;
    public String saveToDrySoundPath;
    public String saveComposePath;

    public VideoDubbingEntity() {
    }

    @SuppressWarnings("unchecked")
    protected VideoDubbingEntity(Parcel in) {
        videoKey = in.readString();
        title = in.readString();
        videoUrl = in.readString();
        imgpath = in.readString();
        // The unchecked cast holds only because writeToParcel always stores either null or an
        // ArrayList of VideoLetterEntity at this position.
        videoSubtitleList = (List<VideoLetterEntity>) in.readSerializable();
        saveOrgPath = in.readString();
        saveToDrySoundPath = in.readString();
        saveComposePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoKey);
        dest.writeString(title);
        dest.writeString(videoUrl);
        dest.writeString(imgpath);
        // Copied into an ArrayList because writeSerializable needs a Serializable and the List
        // interface is not one; null is written as null, so reading back gives null.
        dest.writeSerializable(videoSubtitleList == null ? null : new ArrayList<>(videoSubtitleList));
        dest.writeString(saveOrgPath);
        dest.writeString(saveToDrySoundPath);
        dest.writeString(saveComposePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoDubbingEntity> CREATOR = new Creator<VideoDubbingEntity>() {
        @Override
        public VideoDubbingEntity createFromParcel(Parcel in) {
            return new VideoDubbingEntity(in);
        }

        @Override
        public VideoDubbingEntity[] newArray(int size) {
            return new VideoDubbingEntity[size];
        }
    };
}
