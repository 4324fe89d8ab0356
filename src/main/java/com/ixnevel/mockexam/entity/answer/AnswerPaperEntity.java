/*
 * Holds one paper's summary, mapped by Gson from snake_case JSON keys, and flattens it into a
 * Parcel as nine values in declaration order. The Parcel constructor reads back exactly the
 * sequence writeToParcel writes: three Strings, a long, a double, an int, a String and two ints. A
 * new field must therefore be added at the same position in both methods, or every later read
 * takes the wrong bytes.
 */
package com.ixnevel.mockexam.entity.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AnswerPaperEntity implements Parcelable {

    @SerializedName("id")
    public String id;
    @SerializedName("aname")
    public String aname;
    /**
     * Kept as a String, so Gson accepts either a JSON string or a number here and stores it as
     * text; callers that compare scores must parse it first.
     */
    @SerializedName("my_score")
    public String myScore;
    @SerializedName("total_time")
    public long totalTime;
    @SerializedName("total_score")
    public double totalScore;
    @SerializedName("category")
    public int category;
    @SerializedName("now_time")
    public String nowTime;
    @SerializedName("total_question")
    public int totalQuestion;
    @SerializedName("vip_need")
    public int vipNeed;

    public AnswerPaperEntity() {
    }


    protected AnswerPaperEntity(Parcel in) {
        this.id = in.readString();
        this.aname = in.readString();
        this.myScore = in.readString();
        this.totalTime = in.readLong();
        // writeDouble and readDouble carry the exact double bits, so totalScore survives the round
        // trip without rounding.
        this.totalScore = in.readDouble();
        this.category = in.readInt();
        this.nowTime = in.readString();
        this.totalQuestion = in.readInt();
        this.vipNeed = in.readInt();
    }


    @Override
    public String toString() {
        return "AnswerPaperEntity{" +
                "id='" + id + '\'' +
                ", aname='" + aname + '\'' +
                ", myScore=" + myScore +
                ", totalTime=" + totalTime +
                ", totalScore=" + totalScore +
                ", category=" + category +
                ", nowTime='" + nowTime + '\'' +
                ", totalQuestion=" + totalQuestion +
                ", vipNeed=" + vipNeed +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.aname);
        dest.writeString(this.myScore);
        dest.writeLong(this.totalTime);
        dest.writeDouble(this.totalScore);
        dest.writeInt(this.category);
        dest.writeString(this.nowTime);
        dest.writeInt(this.totalQuestion);
        dest.writeInt(this.vipNeed);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances;
     * createFromParcel hands the Parcel to the protected constructor.
     */
    public static final Parcelable.Creator<AnswerPaperEntity> CREATOR = new Parcelable.Creator<AnswerPaperEntity>() {

        public AnswerPaperEntity createFromParcel(Parcel source) {
            return new AnswerPaperEntity(source);
        }


        public AnswerPaperEntity[] newArray(int size) {
            return new AnswerPaperEntity[size];
        }
    };
}
