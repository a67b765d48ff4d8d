/*
 * Real-name verification form: showDialog builds and shows a centered dialog with name and
 * ID-number fields, and its submit button sends both, with the current user's SDK token, to the
 * authentication endpoint. On a server state of "1" the returned name and ID number are written
 * into the user info held by SDK, the dialog closes and the caller's onSuccess runs. Any other
 * reply only shows a toast, and cancel closes the dialog without calling the callback, so the
 * caller hears only about success. close does nothing once the dialog is gone.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

public class CertificationConfirmDialog {

    /**
     * Set by showDialog and cleared by close; null means no dialog is held.
     */
    private Dialog dialog;
    private View inflate;
    private Context mContext;
    /**
     * The caller's callback; only onSuccess is ever invoked on it from this class.
     */
    private SdkCallback mSdkCallback;

    public void showDialog(Context activity, SdkCallback callback){        //实名认证确认弹框
        mSdkCallback = callback;
        mContext = activity;
        inflate = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "realname_confirm_dialog"), null);

        // Touches outside do not close this dialog, but the back key can still cancel it, since
        // Dialog is cancelable by default.
        dialog = new Dialog(activity, ResourcesUtil.getStyleId(mContext, "custom_dialog"));
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(inflate);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //设置弹框属性
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        dialog.create();
        dialog.show();

        EditText et_realName = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tv_realname"));
        EditText et_idno = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tv_idno"));

        TextView cancel = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tv_cancel"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();

            }
        });
        TextView submit = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "tv_submit"));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String realName = et_realName.getText().toString().trim();
                String idNo = et_idno.getText().toString().trim();
                // Both fields must be non-empty after trimming; the ID number's format is not
                // checked here.
                if (TextUtils.isEmpty(realName) || TextUtils.isEmpty(idNo)) {
                    Toast.makeText(SDK.getInstance().getActivity(), "姓名以及证件号码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The user info is read when submit is pressed, and this same object is updated
                // and stored back on success; it must be non-null or getSdkToken throws.
                UserInfo userInfo = SDK.getInstance().getUserInfo();
                SdkManager sdkManager = SdkManager.getInstance();
                RetrofitClient.getInstance().create(Apis.class)
                        .authenticationByGov(userInfo.getSdkToken(), realName, idNo, sdkManager.getPublicParams())
                        .enqueue(new Callback<ResponseBody>() {

                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                ResponseBody body = response.body();
                                // A null body, as Retrofit gives for a non-2xx reply, ends
                                // silently with the form still open.
                                if (body == null) {
                                    return;
                                }
                                try {
                                    String json = body.string();
                                    JSONObject jsonObject = new JSONObject(json);
                                    String state = jsonObject.optString("state");
                                    LogUtil.d("autoRegister:" + state);

                                    // An empty or missing state does nothing at all: no toast and
                                    // no callback.
                                    if (!TextUtils.isEmpty(state)) {
                                        if (state.equals("1")) {
                                            // 实名认证成功
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            String truename = data.optString("truename");
                                            String idno = data.optString("idno");
                                            String msg = data.optString("msg");
                                            // On success the toast text comes from data.msg, not
                                            // from the top-level message used on failure.
                                            Toast.makeText(SDK.getInstance().getActivity(), msg, Toast.LENGTH_SHORT).show();
                                            userInfo.setIdNo(idno);
                                            userInfo.setTrueName(truename);

                                            //保存用户信息
                                            SDK.getInstance().setUserInfo(userInfo);
                                            // close runs before onSuccess, so the form is already
                                            // dismissed when the caller reacts.
                                            close();
                                            mSdkCallback.onSuccess();
                                        } else {
                                            String message = jsonObject.optString("message");
                                            if (!TextUtils.isEmpty(message) && message != null) {
                                                Toast.makeText(SDK.getInstance().getActivity(), message, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                } catch (IOException | JSONException e) {
                                    // Read or parse errors are only printed; the form stays open
                                    // for another try.
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // A network failure is only logged; the user sees nothing and can
                                // press submit again.
                                LogUtil.d("onFailure" + t.toString());
                            }
                        });
            }
        });

    }

    public void close(){
        // The field is nulled after dismissing, so a later call, such as from cancel after
        // success, does nothing.
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }
}
