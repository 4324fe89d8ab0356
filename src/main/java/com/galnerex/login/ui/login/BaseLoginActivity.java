/*
 * Builds the login form, checks the typed account and password, and sends them through a
 * RequestUtil whose callback is this activity. onCreate finds the views and calls init, which
 * styles the inputs, binds the click handlers and creates the request helper. attemptLogin
 * validates the input and sends it, and the result arrives in onFaild or onSuccessful. On a LOGIN
 * success, onSuccessful writes the session flags to CacheStore, the profile to UserInfoStore and
 * the token to AppSettings, then notifies DataManager and finishes the screen.
 */
package com.galnerex.login.ui.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.ui.entity.UserLoginEntity;
import com.example.ui.util.DensityUtil;
import com.example.ui.util.DrawableHelper;
import com.example.ui.util.ImageLoader;
import com.example.ui.widget.VerificationEditView;
import com.example.ui.widget.dialog.LoadingDialog;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galnerex.data.DataManager;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.CacheStore;
import com.galnerex.data.store.UserInfoStore;
import com.galnerex.login.R;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.oldnetwork.RequestTypeEnum;
import com.ixnevel.corelib.core.oldnetwork.RequestUtil;
import com.ixnevel.corelib.utils.DialogUtils;

/**
 * Base login screen. It validates input and sends the login request. On success it stores the
 * session flags and user profile, then closes.
 */
public abstract class BaseLoginActivity extends BaseActivity implements RequestUtil.OnHttpCallBack {
    /**
     * These view fields are null until onCreate has found them.
     */
    protected SimpleDraweeView logoView;
    protected VerificationEditView usernameView;
    protected VerificationEditView passwordView;
    protected TextView forgotPasswordView;
    protected TextView registerView;
    protected TextView loginButton;
    protected LoadingDialog loadingDialog;

    protected RequestUtil requestUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        logoView = (SimpleDraweeView) findViewById(R.id.app_logo);
        forgotPasswordView = (TextView) findViewById(R.id.lost_password);
        registerView = (TextView) findViewById(R.id.regist);
        loginButton = (TextView) findViewById(R.id.bt_login);
        usernameView = (VerificationEditView) findViewById(R.id.username);
        passwordView = (VerificationEditView) findViewById(R.id.password);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("正在登录...");
        // Must run after every view is found and the dialog is created, because init dereferences
        // them.
        init();
    }

    /**
     * Also re-run by onEventHandler. Each run re-applies view setup, rebinds listeners and creates
     * a new RequestUtil.
     */
    private void init() {
        setupViews();
        bindListeners();
        initRequest();
    }

    private void bindListeners() {
        // The click handlers are set with setOnClickListener, so running init again replaces the
        // listeners rather than adding more.
        forgotPasswordView.setOnClickListener(view -> DataManager.getInstance().openForgotPassword());
        registerView.setOnClickListener(view -> DataManager.getInstance().openRegister());
        loginButton.setOnClickListener(view -> attemptLogin());
    }

    /**
     * Final, so subclasses can't change the validation order: emptiness is checked before length.
     */
    final void attemptLogin() {
        String username = usernameView.getEditTextView().getText().toString().trim();
        String password = passwordView.getEditTextView().getText().toString().trim();

        // Both fields are trimmed first, so input made only of whitespace counts as empty.
        if (username.isEmpty() || password.isEmpty()) {
            DialogUtils.createStandardDialog(this, "提示", "账号和密码不能为空" , "", "确定", (dialog, which) -> { });
        } else if (password.length() >= 6 && password.length() <= 12) {
            // Example: a trimmed password of 5 or 13 characters reaches the last branch, while 6
            // or 12 characters are sent. The username has no length check here beyond the
            // 11-character input filter.
            requestUtil.sendLoginRequest(username, password);
            // Shown after the request is sent. Both onFaild and onSuccessful close it.
            DialogUtils.showLoadingDialog(this, "正在登录...");
        } else {
            DialogUtils.createStandardDialog(this, "提示", "请输入6-12位密码" , "", "确定", (dialog, which) -> { });
        }
    }

    private void setupViews() {
        EditText editView = usernameView.getEditTextView();
        // Usernames are limited to digits and capped at 11 characters.
        editView.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter drops typed or pasted characters past the eleventh.
        editView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        EditText passwordEditView = passwordView.getEditTextView();
        // Combining the text class with the password variation masks the typed characters.
        passwordEditView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Drawable defaultDrawable = ContextCompat.getDrawable(this, R.drawable.ic_skin_login_logo);
        // Loads the logo from the AppSettings login-logo value, passing the bundled drawable as
        // the default.
        ImageLoader.getInstance().loadImage(logoView, AppSettings.getInstance().getLoginLogo(), defaultDrawable);
        // 50 dp is converted to pixels for the current screen density before the button is styled.
        DrawableHelper.getInstance().applyButtonStyle(this, loginButton, DensityUtil.dp2px(this, 50.0F));
    }

    private void initRequest() {
        requestUtil = RequestUtil.newInstance();
        // Routes the request's success and failure results to this activity.
        requestUtil.mOnHttpCallBack = this;
    }


    @Override
    protected View initSkinView() {
        // Hands the login button to the base class's skin hook.
        return loginButton;
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        // Only one event type is handled; every other type falls through with no effect.
        switch (event.eventType) {
            // Event 50108 rebuilds the screen state through init.
            case 50108:
                init();
                break;
        }
    }

    @Override
    protected void permissionGrantedSuccess() {

    }

    @Override
    protected void permissionGrantedFail() {

    }

    @Override
    public void onFaild(String errorMsg) {
        // Closes the loading dialog first, then shows the error text passed in by the request
        // helper.
        DialogUtils.closeLoadingDialog();
        DialogUtils.createStandardDialog(this, "提示", errorMsg, "", "确定", (dialog, which) -> { });
    }

    @Override
    public void onSuccessful(RequestTypeEnum requestType, Object entity) {
        DialogUtils.closeLoadingDialog();
        // Only a LOGIN response stores data and finishes. Any other request type just closes the
        // loading dialog.
        if (requestType.equals(RequestTypeEnum.LOGIN)) {
            // A userType of 1 marks the user as a student. Any other value stores false.
            boolean student = ((UserLoginEntity) entity).userType == 1;
            // Each call goes through getInstance, which rechecks the application's preferences but
            // returns the same instance while they are unchanged.
            CacheStore.getInstance(this).setStudent(student);
            CacheStore.getInstance(this).setLoggedIn(true);
            CacheStore.getInstance(this).setGuestMode(false);
            UserLoginEntity userInfo = (UserLoginEntity) entity;
            // The profile is written only after the session flags, one key per call.
            UserInfoStore store = UserInfoStore.getInstance();
            store.setUserId(userInfo.getUserId());
            store.setNickName(userInfo.getNickName());
            store.setUserName(userInfo.getUserName());
            store.setMobile(userInfo.getMobile());
            store.setAvatar(userInfo.getAvatar());
            store.setSchoolName(userInfo.getSchoolName());
            // Grade arrives as text. A null, empty or non-numeric grade (a non-student account)
            // stores 0, so the remaining stores and the finish call still run.
            try {
                store.setGrade(Integer.parseInt(userInfo.getGrade()));
            } catch (NumberFormatException e) {
                store.setGrade(0);
            }
            store.setSex(userInfo.getSex());
            store.setClassId(userInfo.getClassId());
            store.setClassName(userInfo.getClassName());
            store.setSchoolId(userInfo.getSchoolId());
            store.setRealName(userInfo.getRealName());
            // Stores the raw userType, while the student flag above keeps only whether it equalled
            // 1. For example, userType 2 gives student false and user_type 2.
            store.setUserType(userInfo.userType);
            // The token is written to AppSettings rather than UserInfoStore.
            AppSettings.getInstance().setToken(userInfo.getToken());
            // Runs after every store write above. Because apply updates memory at once, a read
            // through the same preferences objects sees the new values.
            DataManager.getInstance().onLoginSuccess();
            finish();//关闭登录界面
        }
    }



}
