/*
 * Stand-in for the WeChat billing SDK (its pay request, under the shrunk name PayUtils uses).
 */
package com.f.b.a.e;

/**
 * 微信支付请求（替身）
 */
public class a_2 {
    public String c;//appId
    public String d;//partnerId
    public String e;//prepayId
    public String f;//nonceStr
    public String g;//timeStamp
    public String h;//packageValue
    public String i;//sign
}
