package com.xs.res;

/**
 * 本地资源的名称（assets 中的文件名）
 */
public class NativeResource {
    /**
     * 静音检测（VAD）资源在 assets 中的文件名，setOpenVad 时可改
     */
    public static String vadResourceName = "vad.bin";
}
