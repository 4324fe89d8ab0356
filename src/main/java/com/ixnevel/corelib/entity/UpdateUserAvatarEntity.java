/*
 * Gson model with one string member, result, read from the upload response's data.
 */
package com.ixnevel.corelib.entity;

/**
 * 上传头像的返回数据
 */
public class UpdateUserAvatarEntity {
    public String result;//新头像的地址
}
