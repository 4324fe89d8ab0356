package com.ixnevel.mockexam.entity;

/**
 * 模考记录（一次交卷）：也是批改结果和成绩单的数据
 */
public class MockExamRecordsEntity {
    /**
     * 记录id（成绩单用）
     */
    public String id;
    /**
     * 试卷id（再次答题用）
     */
    public String pagerId;
    /**
     * 批改任务id（查询成绩用）
     */
    public String taskId;
    /**
     * 试卷名称
     */
    public String astring;
    /**
     * 交卷时间 yyyy-MM-dd HH:mm:ss
     */
    public String exaEnddate;
    /**
     * 0 评分中；1 已评分；2 无成绩
     */
    public int scoreStatus;
    /**
     * 得分，无成绩时为 "-.-"
     */
    public String score;
    /**
     * 总分
     */
    public double totalScore;
}
