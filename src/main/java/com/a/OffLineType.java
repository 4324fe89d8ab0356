/*
 * Lists the offline resource languages; getShareType returns the short language code string each
 * constant carries.
 */
package com.a;

/**
 * 离线资源语种：英文、中文、中英文
 */
public enum OffLineType {
    SOURCE_EN("en"),
    SOURCE_CH("cn"),
    SOURCE_BOTN("both");

    private final String shareType;

    OffLineType(String shareType) {
        this.shareType = shareType;
    }

    public String getShareType() {
        return shareType;
    }
}
