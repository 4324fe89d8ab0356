/*
 * Plain public-field row for the record list; score and createTime are strings shown as received.
 */
package com.ixnevel.corelib.entity.dub;

/**
 * 配音记录列表的一项：记录 id、视频标题和封面、总分、配音时间、是否免费视频
 */
public class VideoDubrecordEntity {
    public String id;
    public String title;
    public String imgpath;
    public String score;
    public String createTime;
    public int free;
}
