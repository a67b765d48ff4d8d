/*
 * Asks the server whether the current user holds the yearly card and, only if the reply's state is
 * "1", shows a centred dialog with a close button. showDialog(Context) stores the context and
 * starts the request; the dialog itself is built in the response callback, so for non-members,
 * failed calls, empty bodies or unparsable JSON nothing is shown. Because the dialog is created
 * asynchronously, close and setOnDismissListener can act on it only after a positive reply.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.ResourcesUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowMembersDialog {

    private Dialog dialog;
    private Context mContext;
    private View inflate;

    /**
     * Returns at once; the dialog, if any, appears later from the network callback.
     */
    public void showDialog(Context context) {
        mContext = context;
        getYearMessage();
    }

    public void getYearMessage() {
        SdkManager sdkManager = SdkManager.getInstance();
        // Requires a logged-in user, since user info is read here without a null check.
        UserInfo userInfo = SDK.getInstance().getUserInfo();
        RetrofitClient.getInstance().create(Apis.class).getUserYearcard(userInfo.getSdkToken(), sdkManager.getPublicParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody result = response.body();
                if (result == null) {
                    return;
                }
                try {
                    String resultStr = result.string();
                    JSONObject jsonObject = new JSONObject(resultStr);
                    String state = jsonObject.optString("state");
                    LogUtil.d("查询会员情况:" + jsonObject.toString());
                    // A missing state key yields an empty string from optString and is skipped;
                    // any other value but "1", such as "0", counts as not a member.
                    if (!TextUtils.isEmpty(state)) {
                        boolean isMember = state.equals("1");
                        if (isMember) {
                            // Retrofit delivers this callback on the Android main thread by
                            // default, so the Dialog is built on the UI thread.
                            showDialog();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.d("onResponse,onFailure" + t.toString());
            }
        });
    }

    /**
     * Dismisses and clears the field, so repeated calls do nothing.
     */
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Can also be called directly, skipping the membership check, but mContext must already be set
     * by showDialog(Context).
     */
    public void showDialog() {
        inflate = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "member_dialog"), null);
        dialog = new Dialog(mContext, ResourcesUtil.getStyleId(mContext, "custom_dialog"));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);

        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        dialog.create();
        dialog.show();
        ImageView closeImg = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "iv_close"));
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * Works only once the dialog exists; the callback then runs on every dismissal, including
     * close().
     */
    public void setOnDismissListener(final SdkCallback callback) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onSuccess();
            }
        });
    }
}
