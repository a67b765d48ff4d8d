/*
 * A guest account screen. When the view is created, autoRegister asks the server for a random
 * account and shows the returned username and password in two text views. The register button runs
 * submitLogin, which sends whatever those views currently show to accountRegister. On success it
 * saves the pair in SpUtil and opens a SavePwdImgDialog with the same pair. Only when that dialog
 * reports onSuccess does LoginDataUtil store the login response with the type "NORMAL". The return
 * link posts a SwitchFragmentMessage for the login screen.
 */
package com.sdk.leoapplication.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.R;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.view.dialog.SavePwdImgDialog;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Unlike the other two screens, it does not register with FragmentCallBack, so the host activity
 * is not told that this fragment was selected.
 */
public class GuestFragment extends Fragment implements View.OnClickListener {

    //用户
    private TextView tvUserName;

    //密码
    private TextView tvPassword;

    //看回登陆
    private TextView returnBtn;

    //快速注册
    private Button regBtn;

    //本地缓存的工具
    private SpUtil sp;
    //用户名
    private String tempUserName;
    //密码
    private String tempPsw;

    public static GuestFragment newInstance() {
        return new GuestFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化界面
        View view = inflater.inflate(R.layout.fragment_guest, container, false);

        sp = SpUtil.init(getContext());
        tvUserName = view.findViewById(R.id.username);
        tvPassword = view.findViewById(R.id.password);
        returnBtn = view.findViewById(R.id.guest_return_login);
        regBtn = view.findViewById(R.id.guest_reg_btn);
        returnBtn.setOnClickListener(this);
        regBtn.setOnClickListener(this);

       // The request starts every time a view is created, so recreating the view asks the server
       // for a new random account.
       autoRegister();

        return view;
    }


    private void autoRegister() {
        final SdkManager sdk = SdkManager.getInstance();

        RetrofitClient.getInstance().create(Apis.class)
                .randomRegister(sdk.getPublicParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The toast is built before the body is checked, so it exists even on
                        // paths that return without showing it.
                        final Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);

                        ResponseBody body = response.body();
                        if (body == null) {
                            return;
                        }
                        try {

                            String response_data = body.string();
                            JSONObject responseJson = new JSONObject(response_data);
                            String state = responseJson.optString("state");
                            LogUtil.d("autoRegister:"+responseJson.toString());
                            if (!TextUtils.isEmpty(state)) {
                                if (state.equals("1")) {
                                    // getJSONObject throws JSONException when "data" is missing or
                                    // is not an object. That exception is only printed, so the
                                    // text views keep their layout text.
                                    JSONObject data = responseJson.getJSONObject("data");
                                    String username = data.optString("username");
                                    String password = data.optString("password");

                                    tvUserName.setText(username);
                                    tvPassword.setText(password);
                                    // These keep a copy of the generated pair alongside the views.
                                    // submitLogin reads the text views rather than these fields.
                                    tempUserName=username;
                                    tempPsw=password;
                                } else {
                                    // Unlike optString elsewhere, getString throws JSONException
                                    // when "message" is missing, which jumps to the catch block
                                    // and shows nothing.
                                    String message = responseJson.getString("message");
                                    if (!TextUtils.isEmpty(message) && message != null) {
                                        toast.setText(message);
                                        toast.show();
                                    }
                                }
                            }

                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtil.d("onFailure"+t.toString());

                    }
                });
    }


    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.guest_return_login) {
            EventBus.getDefault().post(new SwitchFragmentMessage("login"));
        }else if(v.getId() == R.id.guest_reg_btn){
            // This uses whatever the text views hold at click time. If autoRegister has not
            // answered yet, the layout's default text is sent.
            submitLogin();//正式账号登陆
        }
    }

    /**
     * 提交登录确认
     */
    private void submitLogin() {

        // Registers the displayed pair as a real account. The password is trimmed, hashed with
        // MD5Util and lowercased before sending, while the plain text is kept for local storage.
        SdkManager sdk = SdkManager.getInstance();
        RetrofitClient.getInstance().create(Apis.class)
                .accountRegister(
                        tvUserName.getText().toString().trim(),
                        MD5Util.encode(tvPassword.getText().toString().trim()).toLowerCase(),
                        sdk.getPublicParams())

                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody body = response.body();
                        if (body == null) {
                            return;
                        }
                        try {
                            String response_data = body.string();
                            final JSONObject responseJson = new JSONObject(response_data);
                            String state = responseJson.optString("state");
                            LogUtil.d("submitLogin:"+responseJson.toString());
                            if (!TextUtils.isEmpty(state)) {
                                if (state.equals("1")) {
                                    //保存用户名密码
                                    sp.putString("username",tvUserName.getText().toString().trim());
                                    sp.putString("password",tvPassword.getText().toString().trim());

                                    //弹出图片
                                    SavePwdImgDialog loginSuccessImgDialog =
                                            new SavePwdImgDialog(SDK.getInstance().getActivity(),
                                                    tvUserName.getText().toString().trim(),
                                                    tvPassword.getText().toString().trim(), new SdkCallback() {
                                                @Override
                                                public void onSuccess() {
                                                    // The login response is stored only after the dialog
                                                    // reports success. The responseJson variable is
                                                    // declared final so this inner callback can use it.
                                                    LoginDataUtil.saveDataJsonObject(
                                                            responseJson,
                                                            sp,
                                                            "NORMAL",
                                                            tvPassword.getText().toString().trim());
                                                }

                                                @Override
                                                public void onFail() {

                                                }
                                            });
                                    loginSuccessImgDialog.show();

                                } else {
                                    // A missing "message" key throws JSONException here, so the
                                    // user sees no toast.
                                    String message = responseJson.getString("message");
                                    if (!TextUtils.isEmpty(message) && message != null) {
                                        LogUtil.d("loginFragment:"+message);
                                        Toast.makeText(SDK.getInstance().getApplication(), message, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                        } catch (IOException ex) {
                            ex.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A network failure is only logged, and the dialog never opens.
                        LogUtil.d("onFailure"+t.toString());
                    }
                });

    }

}
