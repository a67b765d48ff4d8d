/*
 * A registration screen. onCreateView inflates the layout, routes every clickable view to the
 * single onClick dispatcher, and hands the fragment to the host activity through FragmentCallBack.
 * The submit button runs submitRegister, which checks the trimmed username and password on the
 * device. It then sends the username, the lowercased MD5Util hash of the password and SdkManager's
 * public parameters through Retrofit. A response state of "1" stores the credentials in SpUtil,
 * raises the SDK auto-login flag and posts a SwitchFragmentMessage asking for the login screen.
 * Any other state shows the server's message as a toast.
 */
package com.sdk.leoapplication.view;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.R;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.callback.FragmentCallBack;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.util.SpUtil;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener, so every button and the checkbox go through onClick, which
 * compares view ids.
 */
public class AccountFragment  extends Fragment implements View.OnClickListener {

    private final String TAG =AccountFragment.class.getName();

    //用户
    private EditText username;

    private EditText password;

    /**
     * Static, so the value is shared by every instance and outlives a single view. It is assigned
     * only in onCreateView, so it stays null until the first view is created.
     */
    private static FragmentCallBack fragmentCallBack;

    private CheckBox cbDisplayPassword;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化界面
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        username = view.findViewById(R.id.account_username);
        password = view.findViewById(R.id.account_password);
        //注册按钮
        Button register_btn = view.findViewById(R.id.account_login_btn);
        // 返回
        TextView account_return_select = view.findViewById(R.id.account_return_select);
        //看回登陆
        TextView account_return_login = view.findViewById(R.id.account_return_login);
        cbDisplayPassword = view.findViewById(R.id.cbDisplayPassword);

        account_return_select.setOnClickListener(this);
        account_return_login.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        cbDisplayPassword.setOnClickListener(this);

        // The cast requires the host activity to implement FragmentCallBack; any other host throws
        // ClassCastException here. The fragment is passed in the second argument position, with
        // null in the first.
        fragmentCallBack = (FragmentCallBack) getActivity();
        fragmentCallBack.setSelectedFragment(null, this);

        return view;
    }

    /**
     * Returns true whenever onCreateView has run at least once for any instance, because it only
     * checks whether the static callback is set.
     */
    public boolean onBackPressed() {
        return null != fragmentCallBack;
    }

    /**
     * Called on every checkbox click after the checked state has already toggled. It switches
     * between the visible and the masked password variation, so the field shows or hides its
     * characters to match the box.
     */
    private void isShowPassword(){
        if (cbDisplayPassword.isChecked()){
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        }else{
            password.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);

        }
    }

    /**
     * Dispatches on the clicked view's id. Ids that match no branch are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_return_select) {
            // The fragment does not switch screens itself; it posts a SwitchFragmentMessage on the
            // default EventBus for a subscriber to handle.
            EventBus.getDefault().post(new SwitchFragmentMessage("register"));

        } else if (v.getId() == R.id.account_return_login) {
            EventBus.getDefault().post(new SwitchFragmentMessage("login"));

        }else if(v.getId() == R.id.account_login_btn){
            submitRegister();

        }else if(v.getId() == R.id.cbDisplayPassword){
            isShowPassword();
        }
    }


    //注册
    public void submitRegister() {
        // Both values are trimmed, so surrounding spaces never count toward the 6 to 12 length
        // limits and are never sent or stored.
        final String user = username.getText().toString().trim();
        final String pass = password.getText().toString().trim();

        // One toast is created with empty text and reused. Each validation branch sets its text
        // and returns early, so only the first failing check is shown.
        final Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);

        if (TextUtils.isEmpty(user)) {
            toast.setText("请输入用户名");
            toast.show();
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            toast.setText("请输入密码");
            toast.show();
            return;
        }
        // Length is measured after trimming. For example, " abc12 " becomes "abc12", which has
        // length 5 and is rejected. The toast mentions letters or digits, but only the length is
        // checked.
        if (user.length() < 6 || user.length() > 12) {
            toast.setText("用户名格式错误,用户名为6-12个字母或数字");
            toast.show();
            return;
        }
        if (pass.length() < 6 || pass.length() > 12) {
            toast.setText("密码格式错误,密码为6-12个字母或数字");
            toast.show();
            return;
        }

        SdkManager sdk = SdkManager.getInstance();

        // The request is asynchronous. Validation has already passed, and the callbacks below run
        // later; with Retrofit on Android they are delivered on the main thread, which the toast
        // and EventBus calls depend on.
        RetrofitClient.getInstance().create(Apis.class)
                .accountRegister(
                        user,
                        MD5Util.encode(pass).toLowerCase(),
                        sdk.getPublicParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody body = response.body();
                        // A null body means Retrofit did not get a successful HTTP response, for
                        // example a 4xx or 5xx error. The method returns silently with no toast.
                        if (body == null) {
                            return;
                        }
                        try {
                            // string() reads the whole body in one go. Malformed JSON raises
                            // JSONException, which is only printed below, so the user sees
                            // nothing.
                            String response_data = body.string();
                            JSONObject responseJson = new JSONObject(response_data);
                            String state = responseJson.optString("state");
                            LogUtil.d("submitRegister:"+responseJson.toString());
                            // A missing "state" key gives an empty string from optString, and then
                            // neither branch runs, so there is no feedback. Only the exact string
                            // "1" counts as success.
                            if (!TextUtils.isEmpty(state)) {
                                if (state.equals("1")) {
                                    // Saves the same trimmed username and unhashed password that
                                    // were validated, under the keys "username" and "password", so
                                    // the login screen can read them back.
                                    SpUtil sp = SpUtil.init(SDK.getInstance().getApplication());
                                    sp.putString("username", user);
                                    sp.putString("password", pass);

                                    toast.setText("注册成功,请登入");
                                    toast.show();

                                    //内存标记
                                    SDK.getInstance().setAutoLogin(true);

                                    // Posted after the auto-login flag is set, so whoever handles
                                    // the switch to login already sees the flag raised.
                                    EventBus.getDefault().post(new SwitchFragmentMessage("login"));

                                } else {
                                    // optString returns an empty string when "message" is absent,
                                    // so the toast is skipped in that case.
                                    String message = responseJson.optString("message");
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
                        // Network failures are only logged; the user gets no toast.
                        LogUtil.d("onFailure"+t.toString());
                    }
                });

    }

    public String getFragmentName() {
        return TAG;
    }



}
