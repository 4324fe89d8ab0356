/*
 * Bundles one AnswerPaperEntity, a list of AnswerQuestionsEntity records and an integer from the
 * JSON key is_vip, filled by Gson and passed between Android components as a Parcelable.
 * writeToParcel and the Parcel constructor must keep the same order: the nested paper, then the
 * typed list, then the int.
 */
package com.ixnevel.mockexam.entity.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnswerHomeEntity implements Parcelable {

    public AnswerPaperEntity paper;
    /**
     * With no SerializedName, Gson matches the key category by this field's name; a null list is
     * written as a -1 count and read back as null.
     */
    public List<AnswerQuestionsEntity> category;
    @SerializedName("is_vip")
    public int isVip;

    public AnswerHomeEntity() {
    }


    protected AnswerHomeEntity(Parcel in) {
        this.paper = in.readParcelable(AnswerPaperEntity.class.getClassLoader());
        this.category = in.createTypedArrayList(AnswerQuestionsEntity.CREATOR);
        this.isVip = in.readInt();
    }


    @Override
    public String toString() {
        return "AnswerHomeEntity{" +
                "paper=" + paper +
                ", category=" + category +
                ", isVip=" + isVip +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.paper, flags);
        dest.writeTypedList(this.category);
        dest.writeInt(this.isVip);
    }

    public static final Parcelable.Creator<AnswerHomeEntity> CREATOR = new Parcelable.Creator<AnswerHomeEntity>() {

        public AnswerHomeEntity createFromParcel(Parcel source) {
            return new AnswerHomeEntity(source);
        }


        public AnswerHomeEntity[] newArray(int size) {
            return new AnswerHomeEntity[size];
        }
    };
}
