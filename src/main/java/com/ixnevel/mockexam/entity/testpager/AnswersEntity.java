/*
 * Answer or key-point entry that Gson fills from the id, answer, score and pic keys, and that
 * Android can carry between components through a Parcel. All four fields are strings, score
 * included, so a reader must convert it before doing any arithmetic. The Parcel constructor and
 * writeToParcel form a pair: they move the four strings in one fixed order, and Parcel's string
 * methods carry null values through unchanged.
 */
package com.ixnevel.mockexam.entity.testpager;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a question's answer list (answer) or key-point list (skey_point): the answer or
 * key-point text, the score it is worth and, for a choice question's option, its picture (pic).
 */
public class AnswersEntity implements Parcelable {
    @SerializedName("id")
    public String id;
    @SerializedName("answer")
    public String answer;
    @SerializedName("score")
    public String score;
    @SerializedName("pic")
    public String pic;

    public AnswersEntity() {
    }

    /**
     * Order is id, answer, score, pic, and it must match writeToParcel exactly.
     */
    protected AnswersEntity(Parcel in) {
        this.id = in.readString();
        this.answer = in.readString();
        this.score = in.readString();
        this.pic = in.readString();
    }

    @Override
    public String toString() {
        return "AnswersEntity{" +
                "id='" + id + '\'' +
                ", answer='" + answer + '\'' +
                ", score='" + score + '\'' +
                ", pic='" + pic + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors, which is true here because every field
        // is a plain string.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.answer);
        dest.writeString(this.score);
        dest.writeString(this.pic);
    }

    /**
     * Android calls this to rebuild entries from a Parcel; newArray lets it size typed arrays when
     * a whole list is unparcelled.
     */
    public static final Creator<AnswersEntity> CREATOR = new Creator<AnswersEntity>() {
        @Override
        public AnswersEntity createFromParcel(Parcel source) {
            return new AnswersEntity(source);
        }

        @Override
        public AnswersEntity[] newArray(int size) {
            return new AnswersEntity[size];
        }
    };
}
