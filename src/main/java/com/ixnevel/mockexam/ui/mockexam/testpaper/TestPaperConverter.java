/*
 * Flattens a three-level paper tree (paper, then sections, then questions) into one ordered list
 * that the answering screen indexes directly. Along the way it writes back-references into the
 * nodes themselves: each question gets its section, and each reading sub-question gets its
 * passage. A converter is single-use in effect, because every convert call appends to the same out
 * list.
 */
package com.ixnevel.mockexam.ui.mockexam.testpaper;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;

import java.util.ArrayList;

/**
 * 把试卷树展开成按作答顺序排列的考题列表。
 * <p>
 * 试卷的 child 是大题，大题的 child 是考题；阅读题（173，原文）的 child 是它的小题（174），
 * 展开后原文在前、小题紧随其后。每道考题记下所属大题（bigQuestion），小题记下原文（originalFor174）。
 */
public class TestPaperConverter {

    public static final int CATEGORY_READING = 173;
    public static final int CATEGORY_READING_QUESTION = 174;

    private final TestPaperEntity paper;
    private final ArrayList<TestPaperEntity> out;

    public TestPaperConverter(TestPaperEntity paper, ArrayList<TestPaperEntity> out) {
        this.paper = paper;
        this.out = out;
    }

    /**
     * 展开到 out 的末尾
     */
    public void convert() {
        // Sections or questions with a null child list are skipped instead of failing, and an
        // empty paper adds nothing.
        if (paper == null || paper.child == null) {
            return;
        }
        for (TestPaperEntity bigQuestion : paper.child) {
            if (bigQuestion.child == null) {
                continue;
            }
            // Only one level below a reading passage is expanded. For a section holding Q1
            // (category 173, with children s1 and s2) and then Q2, out receives Q1, s1, s2, Q2.
            // Children of any other category are not added.
            for (TestPaperEntity question : bigQuestion.child) {
                question.bigQuestion = bigQuestion;
                out.add(question);
                if (question.category == CATEGORY_READING && question.child != null) {
                    // The same list object is shared, not copied, so the passage and the flattened
                    // sub-questions point at the same entities.
                    question.questionFor173 = question.child;
                    for (TestPaperEntity sub : question.child) {
                        sub.bigQuestion = bigQuestion;
                        sub.originalFor174 = question;
                        out.add(sub);
                    }
                }
            }
        }
    }
}
