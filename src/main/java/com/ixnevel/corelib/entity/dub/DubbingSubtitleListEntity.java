/*
 * One sentence of a dubbing record; Serializable so it can be written with the containing record,
 * which also requires every SentenceDetail in the list to be Serializable.
 */
package com.ixnevel.corelib.entity.dub;

import com.ixnevel.corelib.entity.SentenceDetail;

import java.io.Serializable;
import java.util.List;

/**
 * 配音记录里的一句：英文、中文、得分和评测结果原文（JSON）
 */
public class DubbingSubtitleListEntity implements Serializable {
    public String engText;
    public String chText;
    public String score;
    public String testResult;
    /**
     * 由 testResult 解析出的每个词的得分
     */
    public List<SentenceDetail> sentenceDetailList;
}
