/*
 * Gson model for one word and its score in an evaluation result; it implements Serializable so it
 * can be passed as a serialized object.
 */
package com.ixnevel.corelib.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 评测结果里的一个词及其得分（结果 JSON 的 details[]：char, score）
 */
public class SentenceDetail implements Serializable {

    /**
     * char is a Java keyword, so the JSON member "char" is mapped to charX.
     */
    @SerializedName("char")
    private String charX;
    private double score;

    public String getCharX() {
        return charX;
    }

    public void setCharX(String charX) {
        this.charX = charX;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }
}
