/*
 * A password reset screen driven by a phone number and a verification code. sendCode checks that
 * the trimmed username field holds 11 characters, then requests a code with the purpose "editpwd".
 * A state of "1" triggers getCode, which shows a toast and starts a countdown that disables the
 * send button for 60 seconds. submit checks all four fields, requires the two passwords to match,
 * and sends the phone, the code and the lowercased MD5Util hash of the password through modifyPsw.
 * On success it stores the credentials, raises the SDK auto-login flag and posts a
 * SwitchFragmentMessage for the login screen. onDestroyView cancels the countdown so its ticks
 * never reach a discarded button.
 */
package com.sdk.leoapplication.view;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
 * Handles the clicks of both send buttons and both password checkboxes through the one onClick
 * method.
 */
public class ForeverFragment  extends Fragment implements View.OnClickListener{

    private final String TAG =ForeverFragment.class.getName();

    //用户
    private EditText username;

    //验证码
    private EditText code;

    //发送验证码
    private Button send;

    //密码
    private EditText password;

    //确认密码
    private EditText passwordConfirm;

    /**
     * Static and shared across instances. It is set only in onCreateView and is null before the
     * first view is created.
     */
    private static FragmentCallBack fragmentCallBack;

    /**
     * Replaced with a new timer on each successful code request and cancelled in onDestroyView.
     * Only the most recent timer is held here.
     */
    private CountDownTimer countDownTimer;
    /**
     * Length of the resend lockout in seconds. getCode multiplies it by 1000 to get the timer
     * length in milliseconds.
     */
    private Integer countdown = 60;

    private CheckBox cbDisplayPassword1,cbDisplayPassword2;

    public static ForeverFragment newInstance() {
        return new ForeverFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //初始化界面
        View view = inflater.inflate(R.layout.fragment_forever, container, false);
        username = view.findViewById(R.id.forever_username);
        code = view.findViewById(R.id.forever_code);
        password = view.findViewById(R.id.forever_password);
        passwordConfirm = view.findViewById(R.id.forever_password_confirm);
        send = view.findViewById(R.id.forever_send_btn);
        //提交按钮
        Button submit = view.findViewById(R.id.forever_submit_btn);
        //看回登陆
        TextView forget_return_login = view.findViewById(R.id.forever_return_login);
        cbDisplayPassword1 = view.findViewById(R.id.cbDisplayPassword1);
        cbDisplayPassword2 = view.findViewById(R.id.cbDisplayPassword2);

        // Appends the red text "1234567890" to whatever text the layout gives the tips view.
        TextView tips= view.findViewById(R.id.tips);
        String tipsText= tips.getText().toString();

        SpannableString s1 = new SpannableString("1234567890");
        // The span covers indices 0 to 10, which is the whole 10-character string.
        // SPAN_EXCLUSIVE_INCLUSIVE also extends the colour to text inserted at the end, but the
        // view's text is not edited afterwards.
        s1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 10,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // TextUtils.concat keeps the span on s1, so only the appended part turns red. A carriage
        // return separates it from the original tips text.
        tips.setText(TextUtils.concat(tipsText,"\r",s1));

        send.setOnClickListener(this);
        submit.setOnClickListener(this);
        forget_return_login.setOnClickListener(this);
        cbDisplayPassword1.setOnClickListener(this);
        cbDisplayPassword2.setOnClickListener(this);

        // Requires the host activity to implement FragmentCallBack, or the cast throws. This
        // fragment goes in the first argument position, with null in the second, which is the
        // reverse of AccountFragment.
        fragmentCallBack = (FragmentCallBack) getActivity();
        fragmentCallBack.setSelectedFragment(this, null);

        return view;
    }

    /**
     * Reports true once any instance has created its view, because only the static callback's
     * presence is checked.
     */
    public boolean onBackPressed() {
        return null != fragmentCallBack;
    }

    /**
     * Cancelling here stops onTick and onFinish from calling setText on the send button of a view
     * that has been torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    /**
     * Either checkbox click re-applies both fields from both checkboxes, so the two onClick
     * branches can share this method.
     */
    private void isShowPassword(){
        if (cbDisplayPassword1.isChecked()){
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
            password.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        if (cbDisplayPassword2.isChecked()){
            passwordConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }else{
            passwordConfirm.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.forever_return_login) {
            EventBus.getDefault().post(new SwitchFragmentMessage("login"));
        } else if (v.getId() == R.id.forever_send_btn) {
            sendCode();
        }else if (v.getId() == R.id.forever_submit_btn) {
            submit();
        }else if (v.getId() == R.id.cbDisplayPassword1) {
            isShowPassword();
        }else if (v.getId() == R.id.cbDisplayPassword2) {
            isShowPassword();
        }
    }

    /**
     * Runs only after the server accepts the code request. It reports success, then locks the send
     * button for countdown seconds.
     */
    public void getCode(){
        final Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        toast.setText("发送成功");
        toast.show();

        // Both arguments are in milliseconds: 60 * 1000 = 60000 total, with a tick every 1000.
        countDownTimer= new CountDownTimer(countdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // setClickable(false) is repeated on every tick, not just once, so the button is
                // held locked for the whole countdown.
                send.setClickable(false);
                // Integer division truncates. For example, 45300 ms left shows "45秒", and the
                // label counts down roughly once per second.
                send.setText(millisUntilFinished / 1000 + "秒");

            }

            @Override
            public void onFinish() {
                // When the countdown ends, the button becomes clickable again and its label is
                // reset.
                send.setClickable(true);
                send.setText("发送");
            }
        };
        countDownTimer.start();
    }


    private void sendCode(){
        // The phone number is read from the field named username; the same field supplies the
        // account in submit.
        String phone = username.getText().toString().trim();
        final Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);

        if(TextUtils.isEmpty(phone)){
            toast.setText("手机号码不能为空");
            toast.show();
            return;
        }
        // Only the length is checked. Any 11 characters, digits or not, pass this check and are
        // sent.
        if(phone.length() != 11){
            toast.setText("请输入正确手机号码");
            toast.show();
            return;
        }

        SdkManager sdk = SdkManager.getInstance();
        RetrofitClient.getInstance().create(Apis.class)
                .sendCode(phone,"","editpwd",sdk.getPublicParams())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody body = response.body();
                        if (body == null) {
                            return;
                        }
                        try {
                            String response_data = body.string();
                            JSONObject responseJson = new JSONObject(response_data);
                            String state = responseJson.optString("state");
                            LogUtil.d(responseJson.toString());

                            // "1".equals is safe against a null state. Success only starts the
                            // countdown; the generic success toast comes from getCode.
                            if ("1".equals(state)) {
                                getCode();
                            }

                            // This branch handles the non-success case. An empty or missing state
                            // skips both this branch and the countdown, without any message.
                            if (!TextUtils.isEmpty(state) ) {
                                if (!state.equals("1")) {
                                    String message = responseJson.optString("message");
                                    if (!TextUtils.isEmpty(message) && message != null) {
                                        toast.setText(message);
                                        toast.show();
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
                        LogUtil.d("onResponse,onFailure"+t.toString());
                    }
                });

    }

    /**
     * Validation stops at the first problem, in this order: phone, code, password, confirmation,
     * the length of each password, and then equality.
     */
    private void submit(){
       final String username_value = this.username.getText().toString().trim();
        String password_value = password.getText().toString().trim();
        final String passwordConfirm_value = passwordConfirm.getText().toString().trim();
        String code_value = code.getText().toString().trim();

        final Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);

        if (TextUtils.isEmpty(username_value)) {
            toast.setText("手机号码不能为空");
            toast.show();
            return;
        }
        if (TextUtils.isEmpty(code_value)) {
            toast.setText("验证码不能为空");
            toast.show();
            return;
        }
        if (TextUtils.isEmpty(password_value)) {
            toast.setText("密码不能为空");
            toast.show();
            return;
        }
        if (TextUtils.isEmpty(passwordConfirm_value)) {
            toast.setText("密码不能为空");
            toast.show();
            return;
        }
        // Both passwords must be 6 to 12 characters after trimming. A 13-character password is
        // rejected here, even though the toast text says the password is too short.
        if (password_value.length() < 6 || password_value.length() > 12) {
            toast.setText("密码过短，用户名为6-12个字母或数字");
            toast.show();
            return;
        }
        if (passwordConfirm_value.length() < 6 || passwordConfirm_value.length() > 12) {
            toast.setText("确认密码过短，用户名为6-12个字母或数字");
            toast.show();
            return;
        }

        // Once the two values are equal, it does not matter which one is hashed. The request
        // hashes the confirmation, while the success path stores password_value.
        if(!passwordConfirm_value.equals(password_value)){
            toast.setText("输入的密码不一致，请重新输入");
            toast.show();
            return;
        }

        SdkManager sdk = SdkManager.getInstance();
        RetrofitClient.getInstance().create(Apis.class)
                .modifyPsw(
                        username_value,
                        code_value,
                        MD5Util.encode(passwordConfirm_value).toLowerCase(),
                        sdk.getPublicParams())

                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        ResponseBody body = response.body();
                        // A non-successful HTTP response has a null body, and the method ends with
                        // no message.
                        if (body == null) {
                            return;
                        }
                        try {
                            String response_data = body.string();
                            JSONObject responseJson = new JSONObject(response_data);
                            String state = responseJson.optString("state");
                            LogUtil.d("submit:"+responseJson.toString());
                            // Only the state "1" counts as success. An empty state gives no
                            // feedback, and any other state shows the server's message if one is
                            // present.
                            if (!TextUtils.isEmpty(state)) {
                                if (state.equals("1")) {
                                    // Stores the phone number as "username" together with the new
                                    // unhashed password, so the login screen can prefill them.
                                    SpUtil sp = SpUtil.init(SDK.getInstance().getApplication());
                                    sp.putString("username", username_value);
                                    sp.putString("password", password_value);

                                    toast.setText("修改成功,请登入");
                                    toast.show();

                                    // The flag is raised before the switch message is posted, so
                                    // the login screen handling the switch sees it.
                                    SDK.getInstance().setAutoLogin(true);
                                    EventBus.getDefault().post(new SwitchFragmentMessage("login"));
                                } else {
                                    String message = responseJson.optString("message");
                                    if (!TextUtils.isEmpty(message) && message != null) {
                                        toast.setText(message);
                                        toast.show();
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
                        // A failed request is only logged; the user gets no message.
                        LogUtil.d("onResponse,onFailure"+t.toString());
                    }
                });


    }

    public String getFragmentName() {
        return TAG;
    }


}
