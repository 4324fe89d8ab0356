/*
 * Mutable per-sentence state for the dubbing screen; Serializable so VideoDubbingEntity can parcel
 * a list of these, which also requires SentenceDetail to be Serializable.
 */
package com.ixnevel.corelib.entity.dub;

import com.ixnevel.corelib.entity.SentenceDetail;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 字幕的一句：起止时间（毫秒）、英文和中文，以及这一句的配音状态和评测结果
 */
public class VideoLetterEntity implements Serializable {
    public int beginTime;
    public int endTime;
    public String engText;
    public String chText;
    /**
     * 是否已评测
     */
    public boolean isEvaluation;
    /**
     * 原声、录音、我的配音三个按钮是否可点：开始时只有我的配音不可点
     */
    public boolean isPlayClick = true;
    public boolean isRecordPlayClick = true;
    public boolean isMyPlay;
    /**
     * 总分
     */
    public String overall;
    /**
     * Left null by default; nothing in this class fills it from jsonString.
     */
    public ArrayList<SentenceDetail> sentenceDetails;
    /**
     * 录音文件：目录 + 名称 + 类型 = 完整路径
     */
    public String dubbingPath;
    public String dubbingName;
    public String dubbingType;
    /**
     * Kept alongside the three parts; nothing here keeps it in sync with them.
     */
    public String dubbingPathAll;
    /**
     * 评测结果原文
     */
    public String jsonString;
}
