/*
 * Lists the three evaluation task kinds, each paired with the dotted type string that getValue
 * returns.
 */
package com.a;

/**
 * 评测题型（单词、句子、段落朗读）
 */
public enum CoreType {
    EN_WORD_SCORE("en.word.score"),
    EN_SENT_SCORE("en.sent.score"),
    EN_PRED_SCORE("en.pred.score");

    private final String value;

    CoreType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
