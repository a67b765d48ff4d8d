/*
 * Phone-number registration screen: the user enters a phone number, asks the server for a
 * verification code, then submits that code to register. sendCode checks the number and, when the
 * server answers with state "1", hands off to getCode, which shows a toast and runs a countdown
 * that locks the send button. submitRegister makes a random six-digit password, sends its
 * lowercased MD5Util encoding with the phone and code, and on success passes the response and the
 * plain password to LoginDataUtil. Moving to another screen is done by posting EventBus messages,
 * and the host activity is reached through FragmentCallBack.
 */
package com.sdk.leoapplication.view;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.util.SpUtil;

import java.io.IOException;
import java.security.SecureRandom;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PhoneFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhoneFragment extends Fragment implements View.OnClickListener {

    /**
     * Bound in onCreateView; every method that reads these views assumes the view has already been
     * created.
     */
    private EditText username;
    private EditText code;
    private Button send;

    /**
     * Holds the latest timer made by getCode so that onDestroyView can stop it; each successful
     * send replaces it with a new one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Countdown length in seconds; getCode multiplies it by 1000, so 10 gives a 10000 ms timer.
     */
    private Integer countdown = 10;

    /**
     * Preferences wrapper set in onCreateView and handed to LoginDataUtil when registration
     * succeeds.
     */
    private SpUtil sp;
    /**
     * Plain six-digit password of the last registration attempt; only its encoded form goes to the
     * server, while this plain value is given to LoginDataUtil on success.
     */
    private String password;
    private final String TAG = PhoneFragment.class.getName();
    /**
     * Static, so it is shared by every PhoneFragment and stays set after the first onCreateView;
     * onBackPressed depends only on whether it is non-null.
     */
    private static FragmentCallBack fragmentCallBack;

    public PhoneFragment() {
        // Required empty public constructor
    }

    public static PhoneFragment newInstance() {
        return new PhoneFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_phone, container, false);

        username = view.findViewById(R.id.phone_username);
        code = view.findViewById(R.id.phone_code);
        send = view.findViewById(R.id.phone_send_btn);
        Button reg = view.findViewById(R.id.phone_reg_btn);
        TextView returnSelect = view.findViewById(R.id.phone_return_select);
        TextView returnLogin = view.findViewById(R.id.phone_return_login);

        send.setOnClickListener(this);
        reg.setOnClickListener(this);
        returnSelect.setOnClickListener(this);
        returnLogin.setOnClickListener(this);

        sp = SpUtil.init(getContext());

        // The host activity must implement FragmentCallBack, or this cast throws
        // ClassCastException.
        fragmentCallBack = (FragmentCallBack) getActivity();
        // Registers this fragment with the host in the second slot, with the first slot passed as
        // null.
        fragmentCallBack.setSelectedFragment(null, this);

        return view;
    }

    /**
     * Returns true once any PhoneFragment has run onCreateView, since the static callback is never
     * cleared; false only before that.
     */
    public boolean onBackPressed() {
        if (fragmentCallBack != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown so that its onTick and onFinish no longer touch the send button
        // after the view is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are routed by view id; the two return links only post a SwitchFragmentMessage key
        // and leave the screen change to whoever subscribes on EventBus.
        if (view.getId() == R.id.phone_return_login) {
            EventBus.getDefault().post(new SwitchFragmentMessage("login"));

        } else if (view.getId() == R.id.phone_return_select) {
            EventBus.getDefault().post(new SwitchFragmentMessage("register"));

        } else if (view.getId() == R.id.phone_send_btn) {
            sendCode();

        } else if (view.getId() == R.id.phone_reg_btn) {
            submitRegister();

        }
    }

    /**
     * 发送验证码
     */
    public void sendCode() {
        String phone = username.getText().toString().trim();
        // One Toast is built up front with no text and reused for whichever message applies,
        // including the one set later from the network callback.
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);

        if (TextUtils.isEmpty(phone)) {
            toast.setText("手机号码不能为空");
            toast.show();
            return;
        }

        // After the empty check only the length is tested: exactly 11 characters pass, so a
        // 10-character entry shows the error and any 11-character entry is sent.
        if (phone.length() != 11) {
            toast.setText("请输入正确手机号码");
            toast.show();
            return;
        }

        SdkManager sdkManager = SdkManager.getInstance();
        // Sends the phone number with an empty second argument, the literal "general" and the
        // shared public parameters; the call runs asynchronously and its reply is handled below.
        RetrofitClient.getInstance().create(Apis.class)
                .sendCode(phone, "", "general", sdkManager.getPublicParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Retrofit gives a null body for non-2xx replies, so such replies end here
                        // without any message.
                        ResponseBody body = response.body();
                        if (body == null) {
                            return;
                        }
                        try {
                            // string() consumes the whole body in one read; everything below works
                            // on that single parsed object.
                            String json = body.string();
                            JSONObject jsonObject = new JSONObject(json);
                            String state = jsonObject.optString("state");

                            LogUtil.d("sendCode:" + jsonObject.toString());
                            // Only state "1" shows "发送成功" and starts the countdown.
                            if ("1".equals(state)) {
                                getCode();
                            }

                            // An empty or missing state is treated as neither success nor failure
                            // here. Only a non-empty state other than "1" shows the server message.
                            if (!TextUtils.isEmpty(state) && !state.equals("1")) {
                                // 发送失败时提示具体失败原因
                                String message = jsonObject.optString("message");
                                if (!TextUtils.isEmpty(message) && message != null) {
                                    LogUtil.d(message);
                                    toast.setText(message);
                                    toast.show();
                                }
                            }

                        } catch (IOException | JSONException e) {
                            // Read or parse errors are only printed; the user sees no message and
                            // the countdown does not start.
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network failures are only logged; no toast is shown and the send button
                        // stays usable.
                        LogUtil.d("onResponse,onFailure" + t.toString());
                    }
                });
    }

    /**
     * 获取验证码，开始计时
     */
    public void getCode() {
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        toast.setText("发送成功");
        toast.show();

        // Runs for countdown * 1000 ms with one tick per second; onTick shows whole seconds by
        // integer division, so 9400 ms left is shown as 9秒.
        countDownTimer = new CountDownTimer(countdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The button is disabled from the first tick until onFinish enables it again and
                // restores the label.
                send.setClickable(false);
                send.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                send.setClickable(true);
                send.setText("发送");
            }
        };
        countDownTimer.start();
    }

    /**
     * 提交注册
     */
    public void submitRegister() {
        // Unlike sendCode, only emptiness is checked here; the phone length is not tested before
        // sending.
        String phone = username.getText().toString().trim();
        String codeStr = code.getText().toString().trim();
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);

        if (TextUtils.isEmpty(phone)) {
            toast.setText("手机号码不能为空");
            toast.show();
            return;
        }

        if (TextUtils.isEmpty(codeStr)) {
            toast.setText("验证码不能为空");
            toast.show();
            return;
        }

        // 随机生成6位数字密码
        SecureRandom random = new SecureRandom();
        StringBuilder passwordBuilder = new StringBuilder();
        // Six draws of nextInt(10) give one digit 0-9 each, so the password is always six
        // characters and may start with zero, for example 042817.
        for (int i = 0; i < 6; i++) {
            passwordBuilder.append(random.nextInt(10));
        }
        // Kept in the field so the response callback can pass this same plain value to
        // LoginDataUtil.
        password = passwordBuilder.toString();

        SdkManager sdkManager = SdkManager.getInstance();
        // The server gets the phone, the code and the lowercased MD5Util.encode result of the
        // password, not the plain password.
        RetrofitClient.getInstance().create(Apis.class)
                .registerByPhone(phone, codeStr, MD5Util.encode(password).toLowerCase(), sdkManager.getPublicParams())
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody body = response.body();
                        if (body == null) {
                            return;
                        }
                        try {
                            String json = body.string();
                            JSONObject jsonObject = new JSONObject(json);
                            String state = jsonObject.optString("state");
                            LogUtil.d("submitRegister:" + jsonObject.toString());

                            // Only state "1" saves login data. Any other state shows the server
                            // message; a null body ends with no message to the user.
                            if (!TextUtils.isEmpty(state) && state.equals("1")) {
                                // 注册成功返回登录信息
                                LoginDataUtil.saveDataJsonObject(jsonObject, sp, "NORMAL", password);

                            } else if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                                toast.setText(jsonObject.optString("message"));
                                toast.show();
                            }

                        } catch (IOException | JSONException e) {
                            // On a read or parse error nothing is saved and the user sees no
                            // message.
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
     * Returns the fully qualified class name held in TAG.
     */
    public String getFragmentName() {
        return TAG;
    }
}
