/*
 * Drives the account login screen: it fills the name and password fields from cached preferences
 * or a stored account list, picks between password login (loginType "1") and token login
 * (loginType "2"), and sends the matching request through RetrofitClient. The text watcher on the
 * name field, the dropdown item handler and the startup code all write loginType, so the order of
 * setText calls and loginType assignments decides which mode submitLogin uses. With no cached name
 * at all, autoRegister asks the server for a random account and puts it in the fields. Successful
 * responses are stored through LoginDataUtil with a tag for the route taken, and failures are
 * reported to SDK with result code 4. Navigation to other screens is posted as
 * SwitchFragmentMessage events on EventBus.
 */
package com.sdk.leoapplication.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.geetest.onelogin.OneLoginHelper;
import com.sdk.leoapplication.R;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.MD5Util;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.util.onelogin.OneLoginResult;
import com.sdk.leoapplication.util.onelogin.OneLoginUtils;
import com.sdk.leoapplication.util.sql.DbHelper;
import com.sdk.leoapplication.util.sql.UserData;
import com.sdk.leoapplication.view.floatball.GetPhoneDialog;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private EditText username;
    private EditText password;
    /**
     * Credentials produced by autoRegister; submitLogin compares them with the fields when the
     * server answers state "0" with code "102".
     */
    private String tempUserName;
    private String tempPsw;
    private CheckBox checkbox, cbDisplayPassword;
    /**
     * Set by the name field's watcher to tell a real edit from a setText that leaves the text the
     * same.
     */
    private String beforeText, afterText;
    private SpUtil sp;
    private ImageView loginIV;
    private PopupWindow popView;
    private RelativeLayout mPasswordRL, loginUsernameRl;
    private TextView gustLoginBtn;
    private String loginType = "1"; //1：正常登录 2：token登录
    private UserData mUserData;
    /**
     * Index of the last dropdown row picked; enterRemove shifts it so that it keeps pointing at
     * the same account after a row is deleted.
     */
    private int mSelectPosition;
    private GetPhoneDialog getPhoneDialog;
    private OneLoginUtils oneLoginUtils;
    private int OpenModel;
    /**
     * Callbacks from OneLoginUtils; both close the phone dialog that the quick login button may
     * have opened.
     */
    private OneLoginResult oneLoginResult = new OneLoginResult() {
        @Override
        public void onResult(int resultCode) {
            super.onResult(resultCode);
            if (getPhoneDialog != null) {
                getPhoneDialog.dismiss();
            }

        }

        // Only resultCode 2 stores the returned username and saves the JSON under the "oneLogin"
        // tag; any other code leaves the dialog open.
        @Override
        public void onResult(int resultCode, JSONObject json) {
            super.onResult(resultCode);
            if (resultCode == 2) {
                String username = json.optString("username");
                sp.putString("username", username);
                LoginDataUtil.saveDataJsonObject(json, sp, "oneLogin", "");
                if (getPhoneDialog != null) {
                    getPhoneDialog.dismiss();
                }
            }
        }
    };

    public static LoginFragment newInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // Built against the SDK's activity, not this fragment's, so the quick login flow does not
        // depend on the fragment's context.
        oneLoginUtils = new OneLoginUtils(SDK.getInstance().getActivity(), oneLoginResult);
        username = view.findViewById(R.id.login_edit_username);
        password = view.findViewById(R.id.login_edit_password);
        checkbox = view.findViewById(R.id.login_check_box);
        cbDisplayPassword = view.findViewById(R.id.cbDisplayPassword);
        ImageView showQQ = view.findViewById(R.id.showQQ);
        TextView privacy = view.findViewById(R.id.privacy);
        TextView user = view.findViewById(R.id.user);
        TextView mLoginRegister = view.findViewById(R.id.login_register);
        TextView mLoginForever = view.findViewById(R.id.forever_password);
        Button login_btn = view.findViewById(R.id.login_btn);
        loginIV = view.findViewById(R.id.login_iv_more);
        mPasswordRL = view.findViewById(R.id.password_rl);
        loginUsernameRl = view.findViewById(R.id.login_username_rl);
        gustLoginBtn = view.findViewById(R.id.login_guest);
        // sp has to be set before the list click handler, the adapter's getView and the startup
        // cache read below run, because all of them read from it.
        sp = SpUtil.init(getContext());

        ImageView quicklogin = view.findViewById(R.id.quicklogin);
        quicklogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A token is requested either way; the dialog is only shown when no valid
                // pre-fetched token exists, and oneLoginResult dismisses it when a result arrives.
                if (OneLoginHelper.with().isPreGetTokenResultValidate()) {
                    oneLoginUtils.requestToken(true);
                } else {
                    oneLoginUtils.requestToken(true);
                    getPhoneDialog = new GetPhoneDialog();
                    getPhoneDialog.showDialog(SDK.getInstance().getActivity());

                }
            }
        });

        // Stored accounts feed the dropdown; with none stored, the arrow that opens it is hidden,
        // so the popup can never be shown empty from here.
        List<UserData> userList = DbHelper.getInstance().getAllUser();
        if (userList.size() == 0) {
            View loginIv = view.findViewById(R.id.login_iv_more);
            loginIv.setVisibility(View.GONE);
        }
        // The adapter keeps this same list object, so enterRemove edits the rows directly and also
        // deletes the account from DbHelper.
        MyAdapter adapter = new MyAdapter(getContext(), userList);
        // Built on the application context because the list lives inside a PopupWindow rather than
        // in the fragment's layout.
        final ListView listView = new ListView(SDK.getInstance().getApplication());
        listView.setDividerHeight(1);
        listView.setFocusable(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row switches to token login: the row's token, uid and password go into
                // sp so that submitLogin's "2" branch can read them.
                mSelectPosition = position;
                mUserData = (UserData) parent.getAdapter().getItem(position);
                // This setText fires the name watcher, which sets loginType to "1" and clears the
                // password when the name changes; loginType is reassigned below, after this call,
                // so token mode sticks.
                username.setText(mUserData.username);
                sp.putString("user_token", mUserData.token);
                sp.putString("user_id", mUserData.uid);
                sp.putString("password", mUserData.password);
                popView.dismiss();
                loginType = "2";
                String username = sp.getString("username", "");
                // The password row is shown with the stored password when the picked account is
                // the one last logged in. Otherwise it is hidden only when the name is an 11-digit
                // phone number.
                if (!TextUtils.isEmpty(username) && username != null) {
                    if (username.equals(mUserData.username)) {
                        password.setText(mUserData.password);
                        mPasswordRL.setVisibility(View.VISIBLE);
                    } else {
                        // The pattern accepts a leading 1, one of the listed two-digit prefixes,
                        // then eight digits; for example 13812345678 matches through 13[0-9] and
                        // hides the password row, while user1234 does not.
                        String regex = "^((13[0-9])|(14[0|5|6|7|9])|(15[0-3])|(15[5-9])|(16[6|7])|(17[2|3|5|6|7|8])|(18[0-9])|(19[1|8|9]))\\d{8}$";
                        Pattern pattern = Pattern.compile(regex);    //判断是否为11位手机号
                        Matcher matcher = pattern.matcher(mUserData.username);
                        boolean isMatch = matcher.matches();
                        if (mUserData.username.length() == 11 && isMatch) {
                            mPasswordRL.setVisibility(View.GONE);
                        } else {
                            password.setText(mUserData.password);
                            mPasswordRL.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    String regex = "^((13[0-9])|(14[0|5|6|7|9])|(15[0-3])|(15[5-9])|(16[6|7])|(17[2|3|5|6|7|8])|(18[0-9])|(19[1|8|9]))\\d{8}$";
                    Pattern pattern = Pattern.compile(regex);    //判断是否为11位手机号
                    Matcher matcher = pattern.matcher(mUserData.username);
                    boolean isMatch = matcher.matches();
                    if (mUserData.username.length() == 11 && isMatch) {
                        mPasswordRL.setVisibility(View.GONE);
                    } else {
                        password.setText(mUserData.password);
                        mPasswordRL.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // The size given here is re-applied by update() in the arrow handler each time the popup
        // is shown, so the width tracks the name row as it is laid out then.
        popView = new PopupWindow(listView, loginUsernameRl.getMeasuredWidth(), 2 * username.getHeight(), true);
        popView.setFocusable(true);
        popView.setOutsideTouchable(true);
        loginIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popView != null) {
                    if (!popView.isShowing()) {
                        popView.showAsDropDown(username);
                        // Width follows the name row and height is twice the name field, which
                        // fits about two rows before the list scrolls.
                        popView.update(loginUsernameRl.getMeasuredWidth(), 2 * username.getHeight());
                    } else {
                        popView.dismiss();
                    }
                }
            }
        });
        // Any real change of the typed name drops back to password login, so a stale token is not
        // used for a different account.
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                beforeText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                afterText = s.toString();
                // Example: the text changing from "alice01" to "alice012" shows the password row,
                // empties the password and sets loginType "1"; setting the same text again changes
                // nothing.
                if (!(TextUtils.isEmpty(afterText)) && !afterText.equals(beforeText)) {//判断名称和之前是否一样
                    mPasswordRL.setVisibility(View.VISIBLE);
                    password.setText("");
                    loginType = "1";
                }
            }
        });
        // Startup choice: a cached phone-number name loses its cached password, so it goes to
        // token mode; a name without a password also goes to token mode; no name triggers
        // autoRegister; a name with a password fills both fields.
        String cacheName = sp.getString("username", "");
        String cachePwd = sp.getString("password", "");
        String regex = "^((13[0-9])|(14[0|5|6|7|9])|(15[0-3])|(15[5-9])|(16[6|7])|(17[2|3|5|6|7|8])|(18[0-9])|(19[1|8|9]))\\d{8}$";
        Pattern pattern = Pattern.compile(regex);    //判断是否为11位手机号
        Matcher matcher = pattern.matcher(cacheName);
        boolean isMatch = matcher.matches();
        // Same phone pattern as the dropdown: an 11-digit match such as 13812345678 forces the
        // token path even if a password was cached.
        if (cacheName.length() == 11 && isMatch) {
            cachePwd = "";
        }
        if (cacheName == null ||
                cachePwd == null ||
                TextUtils.isEmpty(cachePwd) ||
                TextUtils.isEmpty(cacheName)) {
            if (cacheName != null && !TextUtils.isEmpty(cacheName)) {
                username.setText(cacheName);
                // Set after setText so the watcher's reset to "1" is overwritten.
                loginType = "2";
                mPasswordRL.setVisibility(View.GONE);
            } else {
                // No cached name at all, so a random account is fetched or reused from SDK.
                autoRegister();
            }
        } else {
            username.setText(cacheName);
            // Filled after the name because the name's setText clears the password through the
            // watcher.
            password.setText(cachePwd);
            // With auto-login on, the cached pair is submitted straight away in password mode.
            if (SDK.getInstance().isAutoLogin()) {
                submitLogin();
            }
        }
        mLoginRegister.setOnClickListener(this);
        mLoginForever.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        privacy.setOnClickListener(this);
        user.setOnClickListener(this);
        showQQ.setOnClickListener(this);
        cbDisplayPassword.setOnClickListener(this);
        gustLoginBtn.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks other than login and show-password only post a SwitchFragmentMessage key; whoever
        // receives it on EventBus does the screen change.
        if (v.getId() == R.id.login_register) {
            EventBus.getDefault().post(new SwitchFragmentMessage("register"));
        } else if (v.getId() == R.id.forever_password) {
            EventBus.getDefault().post(new SwitchFragmentMessage("forever"));
        } else if (v.getId() == R.id.privacy) {
            EventBus.getDefault().post(new SwitchFragmentMessage("privacy"));
        } else if (v.getId() == R.id.login_btn) {
            submitLogin();
        } else if (v.getId() == R.id.showQQ) {
            EventBus.getDefault().post(new SwitchFragmentMessage("showQQ"));
        } else if (v.getId() == R.id.cbDisplayPassword) {
            isShowPassword();
        } else if (v.getId() == R.id.login_guest) {
            EventBus.getDefault().post(new SwitchFragmentMessage("guest"));
        } else if (v.getId() == R.id.user) {
            EventBus.getDefault().post(new SwitchFragmentMessage("user"));
        }
    }

    /**
     * Sends one login request matching loginType; a "2" without both a cached token and uid sends
     * nothing.
     */
    private void submitLogin() {
        if (loginType.equals("1")) {
            Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
            // Checks run in this order, and the first failing one shows its toast and returns:
            // agreement box ticked, SDK initialised, both fields non-empty, then lengths.
            if (!checkbox.isChecked()) {
                toast.setText("请先阅读并同意用户协议");
                toast.show();
                return;
            }
            // Without SDK init there is no toast, only a log line, so the button appears to do
            // nothing.
            if (!SDK.getInstance().isInitSuccess()) {
                LogUtil.d("submitLogin:未初始化sdk");
                return;
            }
            final String user = username.getText().toString().trim();
            final String pass = password.getText().toString().trim();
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
            // Both values must be 6 to 12 characters after trim; for example "abc12" (5) is
            // rejected here, and a password outside that range gets the generic wrong-credentials
            // toast instead of a length hint.
            if ((user.length() < 6) || (user.length() > 12)) {
                toast.setText("用户名过短，用户名为6-12个字母或数字");
                toast.show();
                return;
            }
            if ((pass.length() < 6) || (pass.length() > 12)) {
                toast.setText("用户名或是密码错误");
                toast.show();
                return;
            }
            SdkManager sdkManager = SdkManager.getInstance();
            // Only the lowercase hex MD5 of the password is sent, alongside the SDK's shared
            // public parameters.
            Call<ResponseBody> userLogin = RetrofitClient.getInstance().create(Apis.class).userLogin(user, MD5Util.encode(pass).toLowerCase(), sdkManager.getPublicParams());
            userLogin.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                    ResponseBody body = response.body();
                    // A null body, which covers non-2xx responses, returns silently: no toast and
                    // no result is sent to SDK.
                    if (body == null) {
                        return;
                    }
                    String res;
                    try {
                        res = body.string();
                        JSONObject json = new JSONObject(res);
                        String state = json.optString("state");
                        String code = json.optString("code");
                        LogUtil.d("submitLogin:" + json.toString());
                        // An empty or missing state is ignored as well, so only "1", "0"+"102" and
                        // other non-empty states lead to an outcome.
                        if (!TextUtils.isEmpty(state)) {
                            // On success the plain password is kept in sp; the startup code later
                            // reads it to refill the field.
                            if (state.equals("1")) {
                                sp.putString("username", user);
                                sp.putString("password", pass);
                                LoginDataUtil.saveDataJsonObject(json, sp, "NORMAL", pass);
                            } else if (state.equals("0") && !TextUtils.isEmpty(code) && code.equals("102")) {
                                // When this screen auto-registered an account and the fields no
                                // longer hold it, the user is told to register instead of the
                                // typed pair being registered automatically.
                                if (!(TextUtils.isEmpty(tempUserName) || TextUtils.isEmpty(tempPsw) || tempUserName == null || tempPsw == null)) {
                                    if (!(tempUserName.equals(username.getText().toString().trim())) || !(tempPsw.equals(password.getText().toString().trim()))) {
                                        toast.setText("请先注册账号");
                                        toast.show();
                                        return;
                                    }
                                }
                                // Registration reads the fields at this moment rather than the
                                // captured user and pass, so text edited while the first request
                                // was in flight is what gets registered.
                                Call<ResponseBody> accountRegister = RetrofitClient.getInstance().create(Apis.class).accountRegister(username.getText().toString().trim(), MD5Util.encode(password.getText().toString().trim()).toLowerCase(), sdkManager.getPublicParams());
                                accountRegister.enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                        ResponseBody body = response.body();
                                        if (body == null) {
                                            return;
                                        }
                                        String res;
                                        try {
                                            res = body.string();
                                            JSONObject json = new JSONObject(res);
                                            String state = json.optString("state");
                                            LogUtil.d("submitLogin:" + json.toString());
                                            if (!TextUtils.isEmpty(state)) {
                                                if (state.equals("1")) {
                                                    sp.putString("username", username.getText().toString().trim());
                                                    sp.putString("password", password.getText().toString().trim());
                                                    LoginDataUtil.saveDataJsonObject(json, sp, "NORMAL", password.getText().toString().trim());
                                                } else {
                                                    // The reused toast from the outer callback shows the
                                                    // server message with a "loginFragment:" prefix.
                                                    final String message = json.optString("message");
                                                    if (!TextUtils.isEmpty(message) && message != null) {
                                                        toast.setText("loginFragment:" + message);
                                                        toast.show();
                                                    }
                                                }
                                            }
                                        } catch (IOException | JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        LogUtil.d("onFailure" + t.toString());
                                    }
                                });
                            } else {
                                // Any other non-empty state shows the server message, if there is
                                // one, and reports code 4 to SDK.
                                String message = json.optString("message");
                                if (!TextUtils.isEmpty(message) && message != null) {
                                    toast.setText(message);
                                    toast.show();
                                }
                                SDK.getInstance().sendResult(4, null);
                            }
                        }
                    } catch (IOException e) {
                        // Read and parse errors go through onFailure, so they report code 4 just
                        // like a network failure.
                        e.printStackTrace();
                        onFailure(call, e);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFailure(call, e);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Network failure only logs and reports code 4; the user gets no toast.
                    LogUtil.d("onResponse,onFailure" + t.toString());
                    SDK.getInstance().sendResult(4, null);
                }
            });
        } else if (loginType.equals("2")) {
            // Token mode uses the token and uid that the dropdown handler wrote to sp, not the
            // text in the fields.
            String user_token = sp.getString("user_token", "");
            String user_id = sp.getString("user_id", "");
            // If either value is missing or empty, nothing is sent and there is no feedback.
            if (!(user_token == null || user_id == null || TextUtils.isEmpty(user_token) || TextUtils.isEmpty(user_id))) {
                SdkManager sdkManager = SdkManager.getInstance();
                Call<ResponseBody> tokenLogin = RetrofitClient.getInstance().create(Apis.class).tokenLogin(user_id, user_token, sdkManager.getPublicParams());
                tokenLogin.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                        ResponseBody body = response.body();
                        if (body == null) {
                            return;
                        }
                        String res;
                        try {
                            res = body.string();
                            JSONObject json = new JSONObject(res);
                            String state = json.optString("state");
                            LogUtil.d(json.toString());
                            if (!TextUtils.isEmpty(state)) {
                                if (state.equals("1")) {
                                    // The displayed name becomes the cached username, which makes
                                    // this account the "last login" that the dropdown highlights.
                                    sp.putString("username", username.getText().toString().trim());
                                    LoginDataUtil.saveDataJsonObject(json, sp, "token_login", "");
                                } else {
                                    final String message = json.optString("message");
                                    if (!TextUtils.isEmpty(message) && message != null) {
                                        LogUtil.d("登录失败：msg" + message);
                                        // The server message is only logged; the user sees a
                                        // generic wait toast, and code 4 is reported whether or
                                        // not a message was present.
                                        toast.setText("请稍后");
                                        toast.show();
                                    }
                                    SDK.getInstance().sendResult(4, null);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            onFailure(call, e);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(call, e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LogUtil.d("onResponse,onFailure" + t.toString());
                        SDK.getInstance().sendResult(4, null);
                    }
                });

            }

        }
    }

    private void autoRegister() {
        // The random account is fetched at most once per SDK instance; after that the stored pair
        // is reused with no request.
        if (TextUtils.isEmpty(SDK.getInstance().getRandomUserName()) || TextUtils.isEmpty(SDK.getInstance().getRandomPsw())) {
            SdkManager sdkManager = SdkManager.getInstance();
            Call<ResponseBody> randomRegister = RetrofitClient.getInstance().create(Apis.class).randomRegister(sdkManager.getPublicParams());
            randomRegister.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                    ResponseBody body = response.body();
                    if (body == null) {
                        return;
                    }
                    String res;
                    try {
                        res = body.string();
                        JSONObject json = new JSONObject(res);
                        String state = json.optString("state");

                        // the response carries the generated password, so only the state is logged
                        LogUtil.d("autoRegister:state=" + state);
                        if (!TextUtils.isEmpty(state)) {
                            if (state.equals("1")) {
                                // getJSONObject throws when "data" is missing, and that exception
                                // is caught below and only printed.
                                JSONObject data = json.getJSONObject("data");

                                String randomUserName = data.optString("username");
                                String randomPsw = data.optString("password");

                                // Name first, then password, because the name's setText clears the
                                // password through the watcher.
                                username.setText(randomUserName);
                                password.setText(randomPsw);
                                // Remembered so submitLogin can check that the fields still hold
                                // this generated account when the server says it is not
                                // registered.
                                tempUserName = randomUserName;
                                tempPsw = randomPsw;
                                // Stored on SDK so that a new LoginFragment shows the same
                                // generated account instead of asking for another.
                                SDK.getInstance().setRandomUserName(randomUserName);
                                SDK.getInstance().setRandomPsw(randomPsw);
                                toast.setText("请牢记账号密码");
                                toast.show();
                            } else {
                                String message = json.optString("message");
                                if (!TextUtils.isEmpty(message) && message != null) {
                                    toast.setText(message);
                                    toast.show();
                                }
                            }
                        }
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LogUtil.d("onFailure" + t.toString());
                }
            });
        } else {
            // Reuse path: the cached pair is shown without a toast.
            username.setText(SDK.getInstance().getRandomUserName());
            password.setText(SDK.getInstance().getRandomPsw());
        }
    }

    //是否显示密码
    private void isShowPassword() {
        // Switching input type between visible and hidden password keeps the text and changes only
        // how it is shown.
        if (cbDisplayPassword.isChecked()) {
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * Rows of the account dropdown; getView reads sp for highlighting and delete asks for
     * confirmation before changing the list, the database and the fragment's selection.
     */
    class MyAdapter extends BaseAdapter {
        private Context context;
        private List<UserData> mDataList;

        MyAdapter(Context context, List<UserData> mDataList) {
            this.context = context;
            this.mDataList = mDataList;
        }

        @Override
        public int getCount() {
            // At most 10 rows are shown; with 15 stored accounts, rows 10 to 14 never appear,
            // though they stay in mDataList.
            int count = mDataList.size();
            if (count > 10) {
                count = 10;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, with layout and view ids looked up by name
            // through ResourcesUtil.
            convertView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayoutId(context, "list_login_item"), null);
            final UserData data = mDataList.get(position);
            TextView tvUserName = convertView.findViewById(ResourcesUtil.getViewId(context, "tv_username"));
            // All names are drawn in the same blue; the one equal to the cached username also gets
            // a smaller " (上次登录)" (last login) suffix.
            String username = sp.getString("username", "");
            if (!TextUtils.isEmpty(username) && username != null) {
                if (username.equals(data.username)) {
                    SpannableString userSs = new SpannableString(data.username);
                    ForegroundColorSpan fColorSpan = new ForegroundColorSpan(Color.parseColor("#FF2196F3"));
                    userSs.setSpan(fColorSpan, 0, data.username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    SpannableString logSs = new SpannableString(" (上次登录)");
                    RelativeSizeSpan sRSSpan = new RelativeSizeSpan(0.7f);
                    // 0..7 spans the whole seven-character suffix, which is drawn at 70 percent
                    // size.
                    logSs.setSpan(sRSSpan, 0, 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    // A "\r" separates the name from the suffix.
                    tvUserName.setText(TextUtils.concat(userSs, "\r", logSs));
                } else {
                    SpannableString userSs = new SpannableString(data.username);
                    ForegroundColorSpan fColorSpan = new ForegroundColorSpan(Color.parseColor("#FF2196F3"));
                    userSs.setSpan(fColorSpan, 0, data.username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    tvUserName.setText(userSs);
                }
            } else {
                SpannableString userSs = new SpannableString(data.username);
                ForegroundColorSpan fColorSpan = new ForegroundColorSpan(Color.parseColor("#FF2196F3"));
                userSs.setSpan(fColorSpan, 0, data.username.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tvUserName.setText(userSs);

            }
            View deleteView = convertView.findViewById(ResourcesUtil.getViewId(context, "iv_delete"));
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position passed in here is the row's index at draw time;
                    // notifyDataSetChanged after a delete redraws rows with fresh indices.
                    removeUser(position);
                }
            });
            return convertView;
        }

        /**
         * Nothing is deleted unless the user confirms; cancel only closes the dialog.
         */
        private void removeUser(final int position) {
            final UserData user = mDataList.get(position);
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("确认删除帐号" + user.username + "及相关信息")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            enterRemove(user, position);
                        }
                    })
                    .show();
        }

        /**
         * Removes the row from the list and the account from DbHelper by uid, then moves
         * mSelectPosition so it still points to a real row.
         */
        private void enterRemove(UserData user, int position) {
            mDataList.remove(position);
            DbHelper.getInstance().delete(user.uid);
            // An emptied list puts a placeholder text into the name field; that setText goes
            // through the watcher, which switches back to password mode and clears the password.
            if (mDataList.size() == 0) {
                //列表删空时提示暂无帐号记录
                username.setText("暂无相关帐号记录");
                mUserData = null;
                popView.dismiss();
            } else if (position == mSelectPosition) {
                //删除的是选中的最后一项时改选新的最后一项
                if (mSelectPosition == mDataList.size()) {
                    // Example: three rows with row 2 selected; deleting row 2 leaves size 2, which
                    // equals the index, so the selection moves to row 1.
                    mSelectPosition--;
                }
                // The newly selected account's name is shown; its token and uid are not copied
                // into sp here.
                mUserData = mDataList.get(mSelectPosition);
                username.setText(mUserData.username);
            } else if (position < mSelectPosition) {
                // Deleting a row above the selection shifts the selection down by one. For
                // example, selected 2 and deleted 0 gives 1, the same account.
                mSelectPosition--;
            }
            // Redraws the rows so that the delete handlers capture the new positions.
            notifyDataSetChanged();
        }
    }
}
