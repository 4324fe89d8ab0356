/*
 * Serializable as a whole, so every DubbingSubtitleListEntity in subtitleList, and each of their
 * SentenceDetail lists, must serialize too; saveComposePath is the second local file path, next to
 * saveOrgPath.
 */
package com.ixnevel.corelib.entity.dub;

import java.io.Serializable;
import java.util.List;

/**
 * 一条配音记录的内容：原视频和配音音频的地址、各句的得分，以及两个文件的本地路径
 */
public class VideoDubbingInfoEntity implements Serializable {
    public String id;
    public String videoKey;
    public String title;
    public String imgpath;
    public String score;
    public int free;
    /**
     * 原视频地址
     */
    public String orgPath;
    /**
     * 配音音频地址
     */
    public String dubPath;
    public List<DubbingSubtitleListEntity> subtitleList;
    /**
     * 原视频和配音音频的本地路径
     */
    public String saveOrgPath;
    public String saveComposePath;
}
