/*
 * Static view helpers that get an activity's root content view, colour a score badge by score
 * band, size a view to a 16:9 height from the screen width, and check runtime permissions.
 * selectPhoto ties the last part in: its dialog runs permissionChecks for the chosen action and
 * only then hands off to PictureSelectUtils for the camera or gallery pick.
 */
package com.ixnevel.corelib.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.ui.util.ScreenUtils;
import com.ixnevel.corelib.R;

import java.util.ArrayList;

public class ViewUtils {

    public static View getRootView(Activity context) {
        // Returns the first child of the activity's content frame, which is the layout set with
        // setContentView; getChildAt gives null if nothing was set.
        return ((ViewGroup) context.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * For a valid score only the background changes: "92" gets blue, "72.5" green and "40" red,
     * and the badge text is left as it is.
     */
    public static void measureAverage(TextView badge, String score) {
        try {
            if (Double.parseDouble(score) >= 85) {
                badge.setBackgroundResource(R.drawable.circle_blue_bg);//蓝色
            } else if (Double.parseDouble(score) >= 60) {
                badge.setBackgroundResource(R.drawable.circle_green_bg);//绿色
            } else {
                badge.setBackgroundResource(R.drawable.circle_red_bg);//红色
            }
        } catch (RuntimeException e) {
            badge.setText("0");
            badge.setBackgroundResource(R.drawable.circle_red_bg);//红色
        }
    }

    /**
     * 16:9设置高度
     *
     * @param context
     */
    public static void measureHeightToScreenWidth16T9(Context context, View view) {
        // The view's layout params must be MarginLayoutParams or a subclass, otherwise this cast
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // This is integer arithmetic, so a 1080-pixel screen width gives 1080 * 9 / 16 = 607.
        params.height = ScreenUtils.getScreenWidth(context) * 9 / 16;
        view.setLayoutParams(params);
    }

    /**
     * Returns true only when every listed permission is already granted. The missing ones are
     * requested together in one system dialog, and the method returns false at once without
     * waiting, so the grant result arrives later through the activity's onRequestPermissionsResult
     * with requestCode.
     */
    public static boolean permissionChecks(Activity mContext, String[] permissions, int requestCode) {
        boolean flag = true;
        ArrayList<String> permissionList = new ArrayList<>();
        // Below Android 6.0 the loop is skipped and the result is always true, since permissions
        // there are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                int grantResult = ActivityCompat.checkSelfPermission(mContext, permission);
                if ((grantResult == PackageManager.PERMISSION_GRANTED)) {
                    continue;
                } else {
                    flag = false;
                    permissionList.add(permission);
                }

            }

            if (permissionList.size() > 0) {
                ActivityCompat.requestPermissions(mContext, permissionList.toArray(new String[permissionList.size()]), requestCode);

            }

        }


        return flag;
    }

    public static void selectPhoto(final Activity mContext, final PictureSelectUtils.EpzPictureSelectedCallback epzPictureSelectedCallback, final PictureSelectUtils.Options options) {
        // The item order fixes the which values handled below: 0 is the camera and 1 is the
        // gallery.
        String[] items = new String[]{"拍照截图", "从相册选择"};


        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("选择操作方式").setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which) {
                    case 0:
                        // The camera path needs both camera and storage and is requested with code
                        // 0; the gallery path needs storage only, with code 1.
                        if (permissionChecks(mContext, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0)) {
                            PictureSelectUtils.getInstance().startCameraPick(mContext, epzPictureSelectedCallback, options);
                        } else {
                            // This toast shows while the permission dialog is also up, so after
                            // granting, the user must pick the option again.
                            ToastUtils.showShort(mContext, "没有开启权限，请去设置中开启");
                        }
                        break;
                    case 1:
                        if (permissionChecks(mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1)) {
                            PictureSelectUtils.getInstance().startGalleryPick(mContext, epzPictureSelectedCallback, options);
                        } else {
                            ToastUtils.showShort(mContext, "没有开启权限，请去设置中开启");
                        }
                        break;
                }
            }
        }).show();

    }


}
