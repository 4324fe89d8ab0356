package com.galnerex.login.ui.login;

/**
 * 登录界面（BaseLoginActivity 的具体界面）
 */
public class LoginActivity extends BaseLoginActivity {
}
