/*
 * Adds is_vip to the inherited ChangeClassEntity fields; Gson also reads superclass fields, so one
 * response fills both.
 */
package com.ixnevel.corelib.entity;

import com.google.gson.annotations.SerializedName;
import com.ixnevel.corelib.entity.my.ChangeClassEntity;

/**
 * 用户信息接口的返回数据：ChangeClassEntity 的各字段，另有会员标记
 */
public class UserInfoSettingEntity extends ChangeClassEntity {
    @SerializedName("is_vip")
    public int isVip;//是否会员
}
