/*
 * Lists where evaluation runs; getValue returns the lowercase mode string for each constant.
 */
package com.a;

/**
 * 评测方式：云端、本地、按网络自动选择
 */
public enum ProvideType {
    CLOUD("cloud"),
    NATIVE("native"),
    AUTO("auto");

    private final String value;

    ProvideType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
