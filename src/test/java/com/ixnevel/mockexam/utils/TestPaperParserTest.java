/*
 * Parses a small paper JSON with TestPaperParser, flattens it with TestPaperConverter into a list,
 * and checks two things: keys whose value types differ land in different fields, and where each
 * question sits in the list. The paper has section s1 holding q1 and the group r1, which holds
 * r1q1 and r1q2.
 */
package com.ixnevel.mockexam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixnevel.mockexam.entity.testpager.TestPaperEntity;
import com.ixnevel.mockexam.ui.mockexam.testpaper.TestPaperConverter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * 同一个 JSON 键按值的类型填到不同字段；展开后的考题顺序与续做题号
 */
@RunWith(RobolectricTestRunner.class)
public class TestPaperParserTest {

    /**
     * q1 has an answer array of objects and a string skey_point, and r1q1 has the reverse. r1q2's
     * answer is an array of strings. category is a string on q1 and a number elsewhere.
     */
    private static final String PAPER = "{\"pager\":{\"aname\":\"卷\",\"total_time\":60},\"child\":[{\"id\":\"s1\",\"child\":["
            + "{\"id\":\"q1\",\"category\":\"101\",\"answer\":[{\"answer\":\"yes\",\"score\":\"2\"}],\"skey_point\":\"A\"},"
            + "{\"id\":\"r1\",\"category\":173,\"child\":["
            + "{\"id\":\"r1q1\",\"category\":174,\"answer\":\"B\",\"skey_point\":[{\"answer\":\"bus\"}]},"
            + "{\"id\":\"r1q2\",\"category\":174,\"answer\":[\"x\",\"y\"]}]}]}]}";

    @Test
    public void sharedKeysAndFlattening() {
        TestPaperEntity paper = TestPaperParser.parse(PAPER);
        assertEquals(60, paper.pager.totalTime);
        ArrayList<TestPaperEntity> list = new ArrayList<>();
        new TestPaperConverter(paper, list).convert();
        // Four rows: q1 comes first, and r1's two questions are the last two.
        assertEquals(4, list.size());

        TestPaperEntity q1 = list.get(0);
        assertEquals(101, q1.category);
        assertEquals("yes", q1.answero.get(0).answer);
        assertNull(q1.answer);
        assertNull(q1.answers);
        assertEquals("A", q1.skeyPoint);

        TestPaperEntity r1q1 = list.get(2);
        assertEquals("B", r1q1.answer);
        assertNull(r1q1.answero);
        assertEquals("bus", r1q1.skeyPoints.get(0).answer);
        // originalFor174 links a category 174 question to its group, here r1.
        assertEquals("r1", r1q1.originalFor174.id);
        assertEquals("y", list.get(3).answers.get(1));

        assertEquals(2, TestPaperUtils.getQuestionIndex("r1q1", list));
        // An id that is not in the list gives 0, the same index as the first question.
        assertEquals(0, TestPaperUtils.getQuestionIndex("gone", list));
    }
}
