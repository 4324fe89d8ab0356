/*
 * Describes one group of questions (category, name, score text, count, total score text and a
 * completed value) as decoded by Gson, and copies it through a Parcel. Both parcel methods walk
 * the fields in the same order: String, String, String, int, String, int. Swapping any pair in
 * only one method would make readInt consume String data and misread every field after it.
 */
package com.ixnevel.mockexam.entity.answer;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AnswerQuestionsEntity implements Parcelable {

    @SerializedName("category")
    public String category;
    @SerializedName("name")
    public String name;
    /**
     * score and totalScore are Strings, so Gson takes JSON numbers or strings here and keeps them
     * as text.
     */
    @SerializedName("score")
    public String score;
    @SerializedName("quantity")
    public int quantity;
    @SerializedName("total_score")
    public String totalScore;
    /**
     * A plain int parceled with writeInt; nothing in this class limits it to 0 or 1.
     */
    @SerializedName("completed")
    public int completed;

    public AnswerQuestionsEntity() {
    }


    protected AnswerQuestionsEntity(Parcel in) {
        this.category = in.readString();
        this.name = in.readString();
        this.score = in.readString();
        this.quantity = in.readInt();
        this.totalScore = in.readString();
        this.completed = in.readInt();
    }


    @Override
    public String toString() {
        return "AnswerQuestionsEntity{" +
                "category='" + category + '\'' +
                ", name='" + name + '\'' +
                ", score=" + score +
                ", quantity=" + quantity +
                ", totalScore=" + totalScore +
                ", completed=" + completed +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        dest.writeString(this.name);
        dest.writeString(this.score);
        dest.writeInt(this.quantity);
        dest.writeString(this.totalScore);
        dest.writeInt(this.completed);
    }

    public static final Parcelable.Creator<AnswerQuestionsEntity> CREATOR = new Parcelable.Creator<AnswerQuestionsEntity>() {

        public AnswerQuestionsEntity createFromParcel(Parcel source) {
            return new AnswerQuestionsEntity(source);
        }


        // Parcel calls this when reading an array of these; it returns an array of nulls of the
        // requested size.
        public AnswerQuestionsEntity[] newArray(int size) {
            return new AnswerQuestionsEntity[size];
        }
    };
}
