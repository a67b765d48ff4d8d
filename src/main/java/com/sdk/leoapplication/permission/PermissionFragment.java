/*
 * Runs a runtime-permission request inside a fragment and reports the outcome through the
 * builder's callback. request() records which permissions are still missing and, once the fragment
 * is attached, asks for all of them at once. Under a forced builder, refusals are retried one
 * permission at a time, and the user is sent to the app settings page when the system will not
 * show the prompt. grantedList only gathers permissions granted during this flow, never those
 * already held beforehand.
 */
package com.sdk.leoapplication.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.sdk.leoapplication.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionFragment extends Fragment {

    /**
     * These codes tell batch, single-permission and settings-page results apart in the two result
     * callbacks.
     */
    private static final int REQUEST_PERMISSION_CODE = 2;
    private static final int REQUEST_PERMISSION_SINGLE_CODE = 3;
    private static final int REQUEST_SETTING = 110;

    private Activity mActivity;
    private List<String> grantedList, deniedList;
    private SdkPermission.PermissionBuilder mBuilder;
    private boolean isAttach;
    private String[] mDeniedArray;

    public PermissionFragment() {
    }

    public static PermissionFragment newInstance() {
        return new PermissionFragment();
    }

    public void request(SdkPermission.PermissionBuilder builder) {

        this.mBuilder = builder;
        mActivity = builder.mActivity;
        grantedList = new ArrayList<>();
        // Whatever checkPermissions returns becomes the working denied list; mDeniedArray keeps a
        // fixed snapshot for the batch request and the settings recheck.
        deniedList = SdkPermission.checkPermissions(mActivity, mBuilder.mPermissions);
        mDeniedArray = deniedList.toArray(new String[0]);
        // If request() comes before attachment, onAttach starts the flow. If onAttach came first,
        // deniedList was still null there and nothing happened, so this call starts it.
        if (isAttach) requestNow();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        isAttach = true;
        requestNow();
    }

    private void requestNow() {

        if (deniedList != null) {
            // 如果是6.0以上的手机
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deniedList.size() > 0) {
                requestPermissions(mDeniedArray, REQUEST_PERMISSION_CODE);
            } else {  //6.0以下或权限已全部授予
                // Below API 23 no prompt is shown, so the callback gets whatever checkPermissions
                // listed.
                onFinish();
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("requestCode:" + requestCode + "    resultCode:" + resultCode + "     data:" + data);
        // Back from the app settings page: check again, count what was granted there, then ask
        // for the first permission still missing, on its own.
        if (requestCode == REQUEST_SETTING) {
            deniedList = SdkPermission.checkPermissions(mActivity, mDeniedArray);
            for (String permission : mDeniedArray) {
                if (!deniedList.contains(permission) && !grantedList.contains(permission)) {
                    grantedList.add(permission);
                }
            }
            if (deniedList.size() > 0) {
                requestPermissions(new String[]{deniedList.get(0)}, REQUEST_PERMISSION_SINGLE_CODE);
            } else {
                onFinish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.d("申请权限结果：requestCode:" + requestCode + " permissions:" + Arrays.toString(permissions) + " grantResults:" + Arrays.toString(grantResults));
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Example: asking for A and B with results granted and denied moves A to grantedList
            // and leaves deniedList as [B], which then goes to showDialog.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    String permission = permissions[i];
                    if (grantedList != null && deniedList != null) {
                        grantedList.add(permission);
                        deniedList.remove(permission);
                    }
                }
            }
            if (deniedList != null) {
                if (deniedList.size() > 0) {
                    showDialog();
                } else {
                    onFinish();
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_SINGLE_CODE) {
            // Single requests carry exactly one permission, so index 0 here matches
            // deniedList.get(0). An interrupted request has no result and counts as denied.
            if (grantResults.length == 0 || grantResults[0] == PackageManager.PERMISSION_DENIED) {
                showDialog();
            } else {
                // remove(0) returns the permission just granted, so it moves straight into
                // grantedList; the next missing one, if any, is requested alone.
                grantedList.add(deniedList.remove(0));
                if (deniedList != null) {
                    if (deniedList.size() > 0) {
                        requestPermissions(new String[]{deniedList.get(0)}, REQUEST_PERMISSION_SINGLE_CODE);
                    } else {
                        onFinish();
                    }
                }
            }
        }

    }

    private void showDialog() {
        // An unforced builder stops at the first refusal and reports the remaining denials.
        if (!mBuilder.mIsForce) {
            onFinish();
            return;
        }

        Toast.makeText(mActivity, "亲爱的玩家，强烈建议您打开权限！否则会出现无法登陆游戏的问题！", Toast.LENGTH_SHORT).show();
        //检测是否勾选了“不再提示”，是则跳转到应用设置页
        if (!shouldShowRequestPermissionRationale(deniedList.get(0))) {
            // Opens this package's settings page; if it cannot be started, the flow ends with the
            // current denials.
            try {
                Uri packageURI = Uri.parse("package:" + mActivity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        packageURI);
                startActivityForResult(intent, REQUEST_SETTING);
            } catch (Exception e) {
                e.printStackTrace();
                onFinish();
            }
        } else {
            requestPermissions(new String[]{deniedList.get(0)}, REQUEST_PERMISSION_SINGLE_CODE);
        }
    }

    private void onFinish() {
        // Success means deniedList is empty; the fragment hands over its own list objects.
        mBuilder.mPermissionCallback.onResult(deniedList.size() == 0, grantedList, deniedList);
    }
}
