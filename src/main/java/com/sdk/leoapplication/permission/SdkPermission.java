/*
 * Runtime-permission helper. requestPermission packs the activity, permissions and callback into a
 * PermissionBuilder, attaches a fresh headless PermissionFragment through the platform
 * FragmentManager and hands it the builder; the fragment then reports the outcome through
 * PermissionCallback. checkPermissions and checkPermission only query the current grant state and
 * never prompt.
 */
package com.sdk.leoapplication.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：把无界面的 PermissionFragment 加到 Activity 上，由它申请并回调结果
 */
public class SdkPermission {

    private static final String FRAGMENT_TAG = "SdkPermissionFragment";

    public interface PermissionCallback {
        void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList);
    }

    public static class PermissionBuilder {
        public Activity mActivity;
        public String[] mPermissions;
        public boolean mIsForce;
        public PermissionCallback mPermissionCallback;
    }

    public static void requestPermission(Activity activity, PermissionCallback callback, String... permissions) {
        PermissionBuilder builder = new PermissionBuilder();
        builder.mActivity = activity;
        builder.mPermissions = permissions;
        builder.mPermissionCallback = callback;

        PermissionFragment fragment = PermissionFragment.newInstance();
        FragmentManager manager = activity.getFragmentManager();
        // commitNow attaches the fragment synchronously, so it is already added when request runs
        // on the next line; a plain commit would still be pending at that point.
        manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        fragment.request(builder);
    }

    /**
     * @return 尚未授予的权限
     */
    public static List<String> checkPermissions(Context context, String[] permissions) {
        // An empty result means every listed permission is granted; an empty input array also
        // yields an empty list.
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkPermission(context, permission)) {
                deniedList.add(permission);
            }
        }
        return deniedList;
    }

    public static boolean checkPermission(Context context, String permission) {
        // Checks against this process's own pid and uid, so the answer applies to this app.
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
