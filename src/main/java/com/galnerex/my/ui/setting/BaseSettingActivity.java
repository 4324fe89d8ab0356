/*
 * Base settings screen that shows the user's profile rows and wires each row to an action.
 * onCreate binds the views, installs the click handlers, sets up the title bar and then calls
 * refreshData. refreshData copies UserInfoStore and AppSettings values into the rows and ends with
 * the subclass hook initSubViews, and an event of type 30000103 repeats that refresh. Tapping the
 * avatar row starts photo selection, whose results pass through onActivityResult to
 * PictureSelectUtils and come back in onPictureSelectedCallback, which previews the picture and
 * uploads it. The avatarUrl field is shared by refreshData, the upload callback and logout, so
 * each knows which cached image to evict.
 */
package com.galnerex.my.ui.setting;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.ui.util.ImageLoader;
import com.example.ui.widget.MyInfoItemView;
import com.example.ui.widget.dialog.ConfirmDialog;
import com.example.ui.widget.dialog.LoadingDialog;
import com.example.ui.widget.titleBar.TitleBarHelper;
import com.ixnevel.corelib.core.EventBusManager;
import com.ixnevel.corelib.core.base.BaseActivity;
import com.ixnevel.corelib.core.network.RetrofitRequestManager;
import com.ixnevel.corelib.core.network.observer.ObserverCallback;
import com.ixnevel.corelib.entity.UpdateUserAvatarEntity;
import com.ixnevel.corelib.ui.CutActivity;
import com.ixnevel.corelib.utils.DialogUtils;
import com.ixnevel.corelib.utils.ImageUtils;
import com.ixnevel.corelib.utils.PictureSelectUtils;
import com.ixnevel.corelib.utils.ToastUtils;
import com.ixnevel.corelib.utils.ViewUtils;
import com.galnerex.data.store.AppSettings;
import com.galnerex.data.store.UserInfoStore;
import com.galnerex.my.R;
import com.galnerex.my.network.api.MyApi;
import com.galnerex.my.util.ActivityLauncher;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public abstract class BaseSettingActivity extends BaseActivity implements PictureSelectUtils.EpzPictureSelectedCallback {
    /**
     * Created at the end of onCreate with an empty message, and protected so subclasses can reach
     * it.
     */
    protected LoadingDialog progressDialog;

    protected MyInfoItemView itemHeader;
    protected MyInfoItemView itemUsername;
    protected MyInfoItemView itemSchool;
    protected MyInfoItemView itemMobile;
    protected MyInfoItemView itemPassword;
    protected MyInfoItemView itemClean;
    protected MyInfoItemView itemAbout;
    protected RelativeLayout logoutLayout;

    /**
     * Reassigned from the singleton on every refreshData, so it is null until onCreate reaches
     * that call.
     */
    protected UserInfoStore userData;
    /**
     * URL of the avatar currently shown; it is the cache key evicted before an upload replaces it
     * and again on logout.
     */
    private String avatarUrl;

    /**
     * Runs at the end of every refreshData, so subclasses can adjust rows after the base data is
     * filled in, both during onCreate and on each 30000103 event.
     */
    protected abstract void initSubViews();

    @Override
    public String[] getNeedPermissions() {
        // The avatar row's photo selection uses the camera and gallery request codes handled in
        // onActivityResult.
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
    }


    @Override
    protected View initSkinView() {
        return null;
    }

    @Override
    protected boolean isStateColor() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the camera, gallery and crop request codes are forwarded to PictureSelectUtils,
        // which reports the chosen picture back through onPictureSelectedCallback. Any other
        // request code is left to the super call alone.
        switch (requestCode) {
            //相册拍照
            case PictureSelectUtils.REQUEST_CAMERA:
            case PictureSelectUtils.REQUEST_GALLERY:
            case PictureSelectUtils.REQUEST_CROP:
                PictureSelectUtils.getInstance().onActivityResultCb(BaseSettingActivity.this,
                        requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }


    private void loadHeader(String imgUrl) {
        //图片默认
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_skin_station_head_small);
        itemHeader.setHeaderImage(imgUrl, drawable);
    }

    //上传头像
    private void uploadAvatar(final byte[] data) {
        // The loading dialog opened here is closed in both the success and the failure callback.
        DialogUtils.showLoadingDialog(this, "正在上传，请稍后...");
        Map<String, RequestBody> parmas = new TreeMap<>();
        // With null data the map stays empty, and the request is still sent with only the access
        // token.
        if (null != data) {
            parmas.put("User[avatar]\"; filename=\"image.png", RequestBody.create(MediaType.parse("image/png"), data));
        }
        RetrofitRequestManager<UpdateUserAvatarEntity> manager = new RetrofitRequestManager<>(this);
        manager.setSourceObservable(
                MyApi
                        .getInstance()
                        .uploadAvatar(AppSettings.getInstance().getAccessToken(), parmas));
        manager.setObserverCallback(new ObserverCallback() {
            public void onEntityLoaded(UpdateUserAvatarEntity entity) {
                //头像上传完毕
                //清理之前的头像缓存
                ImageLoader.getInstance().evictImageCache(avatarUrl);

                // The server result becomes the new avatarUrl and is shown at once through
                // loadHeader.
                avatarUrl = entity.result + "";
                loadHeader(avatarUrl);
                DialogUtils.closeLoadingDialog();
                ToastUtils.showShort(BaseSettingActivity.this, "");
                // Event type 30000106 carries the result appended to a fixed host prefix, so other
                // screens on the event bus receive the full avatar address.
                EventBusManager.getInstance().post(new EventBusManager.MessageEvent(30000106,
                        "http://avatar-oss.example" + entity.result));
            }

            @Override
            public void onFailure(String code, String msg, boolean flag) {
                DialogUtils.closeLoadingDialog();
            }

            @Override
            public void onSuccess(Object o) {
                // The manager delivers an untyped object, which is cast here to the entity type
                // the manager was declared with.
                onEntityLoaded((UpdateUserAvatarEntity) o);
            }
        });

        manager.subscribe();
    }

    /**
     * 脱敏手机号码
     *
     * @param originPhoneNum 原始手机号码
     * @return 脱敏后的手机号码
     */
    private String maskMobile(String originPhoneNum) {
        // Null, empty, and strings of six or fewer characters come back unchanged.
        if (TextUtils.isEmpty(originPhoneNum) || originPhoneNum.length() <= 6) {
            return originPhoneNum;
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < originPhoneNum.length(); i++) {
                char phoneChar = originPhoneNum.charAt(i);
                // Indices 3 through 6 are replaced, so four characters are masked: 12345678901
                // becomes 123****8901. A seven-character input keeps only its first three
                // characters.
                if (i >= 3 && i <= 6) {
                    sb.append('*');
                } else {
                    sb.append(phoneChar);
                }
            }
            return sb.toString();
        }
    }

    private void setClickListeners() {
        //头像
        itemHeader.setOnClickListener(view -> {
            // Passing this twice supplies both the context and the selection callback, so the
            // picture returns to onPictureSelectedCallback.
            ViewUtils.selectPhoto(this, this, new PictureSelectUtils.Options());
        });

        //用户名
        itemUsername.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // SettingNameActivity reads this FromActivity extra to choose its back behaviour, and
            // any value other than AppHomeActivity lets it finish normally.
            bundle.putString("FromActivity", "SettingActivity");
            ActivityLauncher.start(this, SettingNameActivity.class, bundle);
        });

        //所上学校
        itemSchool.setOnClickListener(view -> {
        });


        //手机号
        itemMobile.setOnClickListener(view -> {
            ActivityLauncher.start(this, SettingMobileActivity.class, null);
        });

        //修改密码
        itemPassword.setOnClickListener(view -> {
            ActivityLauncher.start(this, ModifyPasswordActivity.class, null);
        });

        //清除缓存
        itemClean.setOnClickListener(view -> {
            showClearCacheDialog();
        });

        //关于我们
        itemAbout.setOnClickListener(view -> {
            ActivityLauncher.start(this, AboutUsActivity.class, null);
        });

        //退出登录
        logoutLayout.setOnClickListener(view -> {
            showLogoutDialog();
        });
    }

    /**
     * 刷新页面数据
     */
    private void refreshData() {
        try {
            // Fetching the singleton again on each refresh picks up changes made elsewhere, such
            // as the name SettingNameActivity stores before it posts 30000103.
            userData = UserInfoStore.getInstance();
            String name = userData.getTrueName();
            String header = userData.getAvatar();
            String mobile = userData.getMobile();
            String school = userData.getSchool();
            //用户名
            if (name != null && TextUtils.isEmpty(name)) {
                itemUsername.setSubTitleView("");
            } else {
                itemUsername.setSubTitleView(name);
            }
            //学校
            if (school != null && (TextUtils.isEmpty(school) || school.equals("0"))) {
                itemSchool.setSubTitleView("");
            } else {
                itemSchool.setSubTitleView(school);
            }
            //手机
            if (mobile != null && TextUtils.isEmpty(mobile)) {
                itemMobile.setSubTitleView("");
            } else {
                // The subtitle shows the masked form, for example 123****8901.
                itemMobile.setSubTitleView(maskMobile(mobile));
            }
            //账号为空时，手机号选项不可点击
            if ("".equals(AppSettings.getInstance().getAccount())) {
                itemMobile.setClickable(false);
            } else {
                itemMobile.setClickable(true);
            }
            //账号为空时，所上学校隐藏

            itemSchool.setVisibility("".equals(AppSettings.getInstance().getAccount()) ? View.GONE : View.VISIBLE);

            //头像
            this.avatarUrl = header;
            // Storing the URL before loading keeps avatarUrl in step with the picture shown, which
            // is the entry uploadAvatar and doLogout evict.
            loadHeader(this.avatarUrl);
            //获取缓存
            itemClean.setSubTitleView(AppSettings.getInstance().getCacheSize(this));
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        initSubViews();
    }


    /**
     * 清除缓存，提示框
     */
    final void showClearCacheDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage("是否清除缓存？");
        builder.setCancelButton("", (dialog, which) -> dialog.dismiss());
        builder.setConfirmButton("", (dialog, which) -> {
            dialog.dismiss();
            // After clearing, the subtitle is set to "" rather than reading the cache size again.
            AppSettings.getInstance().clearCache(this);
            itemClean.setSubTitleView("");
        });

        builder.create().show();
    }

    private void initTitleBar() {
        TitleBarHelper.setupTitleBar(this, "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The rows must be bound before setClickListeners and refreshData, because both
        // dereference these fields.
        setContentView(R.layout.activity_setting);
        itemHeader = (MyInfoItemView) findViewById(R.id.item_header);
        itemUsername = (MyInfoItemView) findViewById(R.id.item_username);
        itemSchool = (MyInfoItemView) findViewById(R.id.item_school);
        itemMobile = (MyInfoItemView) findViewById(R.id.item_mobile);
        itemPassword = (MyInfoItemView) findViewById(R.id.item_password);
        itemClean = (MyInfoItemView) findViewById(R.id.item_clean);
        itemAbout = (MyInfoItemView) findViewById(R.id.item_about);
        logoutLayout = (RelativeLayout) findViewById(R.id.logoutline);

        setClickListeners();
        initTitleBar();

        // Because refreshData also calls initSubViews, subclasses get that hook during onCreate,
        // before progressDialog exists.
        refreshData();

        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage("");
    }

    @Override
    public void onEventHandler(EventBusManager.MessageEvent event) {
        super.onEventHandler(event);
        // Only event type 30000103 triggers a refresh, and SettingNameActivity posts it after
        // saving a new name.
        switch (event.eventType) {
            case 30000103:
                refreshData();
                break;
            default:
                break;
        }
    }

    //退出登录提示框
    final void showLogoutDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage("确定退出当前账号?");
        builder.setCancelButton("", (dialog, which) -> dialog.dismiss());
        builder.setConfirmButton("", (dialog, which) -> {
            dialog.dismiss();
            // Logout runs only after the user confirms, and cancelling just dismisses the dialog.
            doLogout();
        });

        builder.create().show();
    }

    final void doLogout() {
        //清理之前的头像缓存
        ImageLoader.getInstance().evictImageCache(avatarUrl);
        logoutUser();
    }


    @Override
    public void onPictureSelectedCallback(Bitmap bitmap, File file) {
        // A null bitmap skips both the preview and the upload.
        if (null != bitmap) {
            // The row previews the local cropped file straight away, and loadHeader replaces it
            // with the server URL once the upload succeeds.
            itemHeader.getSimpleDraweeView().setImageURI("file://" + CutActivity.getAvatarPath(this) + CutActivity.AVATAR_PATH);
            // The changed flag is set before the upload starts, so it stays set even if the upload
            // later fails.
            AppSettings.getInstance().setAvatarChanged(true);
            byte[] data = ImageUtils.bitmap2Bytes(bitmap);
            uploadAvatar(data);
        }
    }
}
