/*
 * Checks whether the current process holds a permission by passing its own pid and uid to
 * Context.checkPermission.
 */
package com.xs.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * 权限检查
 */
public class AuthorityUtils {

    /**
     * 本进程是否已获得该权限
     */
    public static boolean permissionChecks(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
    }
}
