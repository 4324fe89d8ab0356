/*
 * Gson maps status to an int and data to a task object, so any caller branches on the numeric
 * status.
 */
package com.ixnevel.mockexam.entity.testpager;

import com.google.gson.annotations.SerializedName;

/**
 * 发布考试的结果：status 1 新发布、2 继续未完成的本试卷考试（data 是考试任务）；
 * 3 还有别的试卷的考试未完成、4 别的试卷的考试已超时未交卷（data 为空）
 */
public class StatusEntity {
    @SerializedName("status")
    public int status;
    @SerializedName("data")
    public PublishEntity data;
}
