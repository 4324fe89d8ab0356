package fm.manager;

/**
 * 【替身】视频播放库（fm.*，无法获得）的清晰度：名称和该清晰度的视频地址。
 */
public class DefinitionEntity {
    public String clarity;
    public String clarityUrl;
}
