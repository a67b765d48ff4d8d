/*
 * Runs the SDK login screens and the H5 game page in one activity. Once SDK init succeeds,
 * onCreate registers the result callback, fetches the float-ball URL, then picks one of three
 * paths: automatic token login, one-tap login, or the plain login fragment. It also sets up the
 * WebView and reports activation, which stores the server switches read later. Login fragments
 * talk back over EventBus: SwitchFragmentMessage swaps fragments, and EnterGameMessage loads the
 * game URL, whose page calls callPayment and role through the "AndroidCallBack" bridge. Back
 * presses, the fragments recorded by setSelectedFragment and logout all lead back to the login
 * fragment.
 */
package com.sdk.leoapplication;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.geetest.onelogin.OneLoginHelper;
import com.sdk.leoapplication.bean.event.EnterGameMessage;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;
import com.sdk.leoapplication.callback.FragmentCallBack;
import com.sdk.leoapplication.callback.LogoutListener;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.callback.SdkResultCallback;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.Retrofit2Client;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.model.userbean.PayParam;
import com.sdk.leoapplication.model.userbean.RoleParam;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.tipsOnline.AlarmService;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.LoginDataUtil;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.ShowRedPacketIcon;
import com.sdk.leoapplication.util.SpUtil;
import com.sdk.leoapplication.util.onelogin.OneLoginResult;
import com.sdk.leoapplication.util.onelogin.OneLoginUtils;
import com.sdk.leoapplication.view.AccountFragment;
import com.sdk.leoapplication.view.ForeverFragment;
import com.sdk.leoapplication.view.GuestFragment;
import com.sdk.leoapplication.view.LoginFragment;
import com.sdk.leoapplication.view.PhoneFragment;
import com.sdk.leoapplication.view.RegisterFragment;
import com.sdk.leoapplication.view.ShowFragment;
import com.sdk.leoapplication.view.dialog.AuthDialog;
import com.sdk.leoapplication.view.dialog.CertificationTipDialog;
import com.sdk.leoapplication.view.dialog.RedPacketDialog;
import com.sdk.leoapplication.view.dialog.ShowMembersDialog;
import com.sdk.leoapplication.view.floatball.FloatBallDialog;
import com.sdk.leoapplication.view.floatball.FloatBallView;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements FragmentCallBack {

    /**
     * Splash-style image. Every startup branch hides it after a delay, and every finished page
     * load hides it too.
     */
    private ImageView healthGame;
    private ImageView loginPage;
    /**
     * Progress dialog shown while a page loads, except in auto-login mode (loginModel 2).
     */
    private Loading loading;

    private WebView mWebView;
    private SpUtil sp;
    /**
     * Welcome panel showing the saved account name. It is visible only while an automatic token
     * login is pending.
     */
    private LinearLayout autoLoginInfo;
    /**
     * Created only in the branch with no saved credentials, two seconds after init runs.
     */
    private OneLoginUtils oneLoginUtils;
    private LinearLayout fragmentContainer;
    /**
     * Assigned by init, by the switch-account click, by tokenLogin and by the logout paths.
     * switchFragment uses it without assigning it, so one of those paths must have run before the
     * first SwitchFragmentMessage arrives.
     */
    private FragmentManager supportFragmentManager;
    /**
     * 1 by default. Set to 2 when saved credentials start a token login, and the value 2 stops the
     * page callbacks from showing or dismissing the loading dialog.
     */
    private int loginModel = 1;
    /**
     * Set by a role "create" report and consumed by the next "enter" report, so red-packet polling
     * starts only on the first entry after a role is created.
     */
    private boolean firstEntry = false;
    /**
     * Kept so that preLoad can dismiss a previously shown instance before it creates a new one.
     */
    private FloatBallDialog floatBallDialog;
    /**
     * Set through setSelectedFragment. While it or mFragmentRegister is non-null, the back key
     * navigates between fragments instead of opening the exit dialog.
     */
    private Fragment mFragment;
    private Fragment mFragmentRegister;
    /**
     * Polling budget for showRedPocket. It starts at 3, and the poll stops as soon as it reaches
     * 0.
     */
    private int counter = 3;
    /**
     * Handler and runnable of the current red-packet poll. stopChecking clears both.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Written by the network callback and read afterwards by the UI runnable that shows the
     * red-packet dialog.
     */
    private String title;
    private String note;

    /**
     * Receives results from OneLoginUtils. Only the two-argument form with code 2 saves the
     * returned data through LoginDataUtil under the "oneLogin" tag. Every other call only reaches
     * the superclass.
     */
    private OneLoginResult oneLoginResult = new OneLoginResult() {
        @Override
        public void onResult(int code) {
            super.onResult(code);
        }

        @Override
        public void onResult(int code, JSONObject dataObj) {
            super.onResult(code);
            if (code == 2) {
                LoginDataUtil.saveDataJsonObject(dataObj, sp, "oneLogin", "");
            }
        }
    };

    /**
     * Class names that reflectGetEvent scans in this order. Each class needs a static newInstance,
     * a getFragmentName and an onBackPressed that returns a Boolean. Otherwise reflection throws
     * and that entry is skipped.
     */
    String[] fragmentList = {
            "com.sdk.leoapplication.view.PrivacyFragment",
            "com.sdk.leoapplication.view.RegisterFragment",
            "com.sdk.leoapplication.view.ForeverFragment",
            "com.sdk.leoapplication.view.PhoneFragment",
            "com.sdk.leoapplication.view.AccountFragment",
    };

    /**
     * sp must be set before anything reads it, and EventBus registration comes before SDK init.
     * Everything else (callbacks, login flow, activation) runs only inside onSuccess. If init
     * fails, only a log line is written and no login fragment is added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sp = SpUtil.init(this);

        SDK.getInstance().onCreate(savedInstanceState, this);
        //****************************注册EventBus***********************************
        EventBus.getDefault().register(this);
        // All login and WebView setup is deferred to this callback, so fields such as
        // autoLoginInfo and healthGame stay null until it fires.
        SDK.getInstance().init(MainActivity.this, new SdkCallback() {
            @Override
            public void onSuccess() {
                initCallBack();
                init();
                active();
                Button btn = findViewById(R.id.swich_account);
                // Switching account clears the token flag, so a tokenLogin timer still pending
                // from init returns without sending a request. The button then hides the welcome
                // panel and adds a fresh LoginFragment on top with add, not replace.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SdkManager.getInstance().setTokenFlag(false);
                        autoLoginInfo.setVisibility(View.INVISIBLE);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                healthGame.setVisibility(View.INVISIBLE);
                            }
                        });
                        supportFragmentManager = getSupportFragmentManager();
                        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
                        beginTransaction.add(R.id.fragment_container, LoginFragment.newInstance());
                        beginTransaction.commit();
                    }
                });
            }

            @Override
            public void onFail() {
                LogUtil.d("msginit fail,please check");
            }
        });
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    protected void hideBottomUIMenu() {
        // The three branches cover separate API ranges. Above HONEYCOMB and below KITKAT it hides
        // navigation non-stickily. From KITKAT through P it uses immersive sticky mode. Because
        // the second test already includes P, the third branch only runs on API 29 and above,
        // where it opts into short-edge cutout layout and hides only the status bar.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION_CODES.P >= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams p = getWindow().getAttributes();
            p.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(p);
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * SDK results may arrive on any thread, so each one is re-posted to the UI thread before the
     * code is checked. The optString calls read values without keeping them. They only show which
     * keys each code's payload carries.
     */
    public void initCallBack() {
        SDK.getInstance().setResultCallback(new SdkResultCallback() {

            @Override
            public void onResult(final int code, final JSONObject data) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        /**
                         * 初始化成功
                         */
                        if (code == 1) {

                            LogUtil.d("MainActivity###初始化成功");

                            data.optString("game_id");
                            data.optString("partner_id");

                            /**
                         * 初始化失败
                         */
                        } else if (code == 2) {
                            LogUtil.d("MainActivity###初始化失败");

                        }

                        /**
                         * 登录成功
                         */
                        else if (code == 3) {

                            LogUtil.d("MainActivity###登录成功");

                            data.optString("userId");
                            data.optString("account");
                            data.optString("token");

                            /**
                         * 登录失败
                         */
                        } else if (code == 4) {

                            LogUtil.d("MainActivity###登录失败");

                        }


                        /**
                         * 支付成功
                         */
                        else if (code == 9) {
                            LogUtil.d("MainActivity###支付成功");

                            data.optString("amount");
                            data.optString("cpOrderNo");
                            data.optString("extension");
                            data.optString("orderNo");
                            data.optString("uid");
                            data.optString("user_id");
                            data.optString("account");
                            LogUtil.d("data数据:" + data.toString());
                            /**
                         * 支付失败
                         */
                        } else if (code == 11) {

                            LogUtil.d("MainActivity###支付失败");


                            /**
                         * 支付取消
                         */
                        } else if (code == 13) {

                            LogUtil.d("MainActivity###支付取消");

                        }
                    }
                });
            }
        });
    }


    /**
     * Starts the float-ball URL fetch, re-enables the token flag, then reads the saved username,
     * password and token to choose a login path. The WebView is configured afterwards. It loads
     * nothing until receiveLoginSuccess calls setWebViewUrl.
     */
    private void init() {
        preFloatBallContent();
        SdkManager.getInstance().setTokenFlag(true);
        healthGame = findViewById(R.id.health_game);
        loginPage = findViewById(R.id.login_page);

        autoLoginInfo = findViewById(R.id.auto_login_info);

        String login_name = sp.getString("username", "");
        String login_pass = sp.getString("password", "");
        String login_token = sp.getString("user_token", "");

        fragmentContainer = findViewById(R.id.fragment_container);

        // Each branch schedules a single task on this timer, and the task cancels the timer once
        // it runs so the timer thread ends.
        final Timer timer = new Timer(); //设置定时器

        // isReLogin is set by the logout paths. The restarted activity then skips both automatic
        // token login and one-tap login and only shows the login fragment.
        if (!SDK.getInstance().isReLogin()) {
            // All three saved values must be non-empty. For example, a saved name and token with
            // an empty password falls through to the one-tap branch.
            if (login_name != null && login_pass != null && login_token != null && !TextUtils.isEmpty(login_name) && !TextUtils.isEmpty(login_pass) && !TextUtils.isEmpty(login_token)) {
                autoLoginInfo.setVisibility(View.VISIBLE);
                ((TextView) findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "welcome_user_id"))).setText("欢迎: " + login_name);
                loginModel = 2;
                // The three-second delay leaves time to press switch account, which makes
                // tokenLogin return early.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() { //UI线程
                                tokenLogin();
                                timer.cancel();
                            }
                        });
                    }
                }, 3000);

            } else {
                autoLoginInfo.setVisibility(View.INVISIBLE);
                // One-tap login starts two seconds later, but the login fragment is added at once
                // without waiting for the timer.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() { //UI线程
                                healthGame.setVisibility(View.INVISIBLE);
                                oneLoginUtils = new OneLoginUtils(SDK.getInstance().getActivity(), oneLoginResult);
                                oneLoginUtils.requestToken();
                                timer.cancel();
                            }
                        });
                    }
                }, 2000);

                supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
                beginTransaction.add(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "fragment_container"), LoginFragment.newInstance());
                beginTransaction.commit();
            }
        }else{
            autoLoginInfo.setVisibility(View.INVISIBLE);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() { //UI线程
                            healthGame.setVisibility(View.INVISIBLE);
                            timer.cancel();
                        }
                    });
                }
            }, 2000);
            supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            beginTransaction.add(R.id.fragment_container, LoginFragment.newInstance());
            beginTransaction.commit();
        }

        // JavaScript must be enabled for the page to reach the AndroidCallBack bridge. Multiple
        // windows and automatic window opening are allowed for scripts.
        mWebView = findViewById(R.id.tbs_container);
        WebSettings webSetting = mWebView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even a stale one, and goes to the
        // network only on a cache miss.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setSavePassword(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setLoadWithOverviewMode(true);

        // Exposes this activity's @JavascriptInterface methods, callPayment and role, to page
        // scripts as the global object AndroidCallBack.
        mWebView.addJavascriptInterface(this, "AndroidCallBack");

        loading = new Loading(this, R.style.CustomDialog);

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // 自动登录时不显示加载框
                if (loginModel != 2) {
                    loading.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Runs after every finished page load, not only the first. It closes the one-tap
                // auth screen and hides all login views so the game page is visible.
                super.onPageFinished(view, url);
                OneLoginHelper.with().dismissAuthActivity();
                fragmentContainer.setVisibility(View.INVISIBLE);
                autoLoginInfo.setVisibility(View.INVISIBLE);
                healthGame.setVisibility(View.INVISIBLE);
                loginPage.setVisibility(View.INVISIBLE);
                if (loginModel != 2) {
                    loading.dismiss();
                }
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * @param productId
     * @param productName
     * @param productDesc
     * @param price
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param cpBillNo
     * @param extension
     * @param serverId
     * @param serverName
     */

    @JavascriptInterface
    public void callPayment(String productId, String productName, String productDesc, String price, String roleId, String roleName, String roleLevel, String cpBillNo, String extension, String serverId, String serverName) {
        // Bridge methods run off the UI thread. roleLevel and price are parsed with
        // Integer.valueOf and Float.valueOf, so a non-numeric value such as "" throws
        // NumberFormatException and PayActivity never starts; "6.00" becomes 6.0f. The PayParam
        // travels through the SDK singleton, not through intent extras.
        PayParam payParam = new PayParam();

        payParam.setCpBill(cpBillNo);
        payParam.setProductId(productId);
        payParam.setProductName(productName);
        payParam.setProductDesc(productDesc);
        payParam.setServerId(serverId);
        payParam.setServerName(serverName);
        payParam.setRoleId(roleId);
        payParam.setRoleName(roleName);
        payParam.setRoleLevel(Integer.valueOf(roleLevel));

        payParam.setPrice(Float.valueOf(price));
        payParam.setExtension(extension);
        SDK.getInstance().setPayParam(payParam);
        Intent intent = new Intent(MainActivity.this, PayActivity.class);
        startActivity(intent);
    }

    /**
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param serverId
     * @param serverName
     * @param uploadTpye
     */

    @JavascriptInterface
    public void role(String roleId, String roleName, String roleLevel, String serverId, String serverName, String uploadTpye) {
        // uploadTpye selects the report: "create", "level" or "levelup", and "enter". Any other
        // value only stores roleParam in the SDK. roleLevel stays a string here, unlike in
        // callPayment.
        LogUtil.d("role:role上报角色:uploadTpye:" + uploadTpye + ",等级：" + roleLevel);
        RoleParam roleParam = new RoleParam();

        roleParam.setRoleId(roleId);
        roleParam.setRoleName(roleName);
        roleParam.setRoleLevel(roleLevel);
        roleParam.setServerId(serverId);
        roleParam.setServerName(serverName);
        SDK.getInstance().setRoleParam(roleParam);
        if ("create".equals(uploadTpye)) {
            /**
             * 创建角色
             */
            SDK.getInstance().createRole(roleParam);
            firstEntry = true;
        } else if ("level".equals(uploadTpye) || "levelup".equals(uploadTpye)) {
            /**
             * 已有角色升级
             */
            SDK.getInstance().roleUpLevel(roleParam);
            ShowRedPacketIcon.getInstance().uploadRedPacketTye("1");
        } else if ("enter".equals(uploadTpye)) {
            /**
             * 进入游戏
             */
            SDK.getInstance().enterGame(roleParam);
            // Dialog work is posted to the SDK activity's UI thread because this bridge call
            // arrives off the main thread. The "entry" dialog is shown and dismissed at once.
            SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatBallDialog floatBallDialog = new FloatBallDialog(SDK.getInstance().getActivity(), "entry");
                    floatBallDialog.show();
                    floatBallDialog.dismiss();
                }
            });

            // For example, create then enter starts polling once. A later enter without a new
            // create does not, because the flag was cleared.
            if (firstEntry) {
                firstEntry = false;
                showRedPocket(serverId, roleId);
            }
        }
    }


    private void showRedPocket(String serviceID, String roleID) {
        // The delay is Math.random() in [0,1) times 5 plus 6, truncated to a whole 6 to 10
        // seconds. For example, 0.73 gives 9.65, then 9, then 9000 ms. Every tick draws a fresh
        // delay the same way.
        int randomSec = (int) (Math.random() * 5 + 6);
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                int randomSec = (int) (Math.random() * 5 + 6);
                // A zero budget ends the loop before any request is made.
                if (counter == 0) {
                    stopChecking();
                    return;
                }

                UserInfo userInfo = SDK.getInstance().getUserInfo();
                SdkManager manager = SdkManager.getInstance();
                // The request is asynchronous. The rescheduling at the end of run happens right
                // after enqueue, so the next tick is already queued when the response arrives, and
                // stopChecking removes that queued tick.
                RetrofitClient.getInstance().create(Apis.class).createRoleRedPack(serviceID, roleID, userInfo.getSdkToken(), manager.getPublicParams()).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> mresponse) {
                        ResponseBody body = mresponse.body();
                        if (body == null) {
                            return;
                        }
                        try {
                            String response = body.string();
                            JSONObject jsonObject = new JSONObject(response);
                            String state = jsonObject.optString("state");
                            if (TextUtils.isEmpty(state)) {

                            } else {
                                // Any state other than "1" stops polling. An empty state changes
                                // nothing, and polling goes on.
                                if (!state.equals("1")) {
                                    String msg = jsonObject.optString("message");
                                    if (msg != null && !TextUtils.isEmpty(msg)) {
                                        LogUtil.d(msg);
                                    }
                                    stopChecking();
                                    return;
                                }
                                //是否需要显示红包
                                if (SdkManager.readSdkConfig("open_redpack").equals("0")) {
                                    return;
                                }

                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    // Although the counter is first decremented, it is then forced
                                    // to 0, so the first response with a data object ends polling
                                    // and shows exactly one dialog.
                                    counter--;
                                    boolean status = data.optBoolean("status");
                                    title = data.optString("name");
                                    note = data.optString("note");

                                    counter = 0;
                                    stopChecking();

                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() { //UI线程
                                            RedPacketDialog redPacketDialog = new RedPacketDialog();
                                            redPacketDialog.showDialog(SDK.getInstance().getActivity(), title, note);
                                        }
                                    });
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable e) {
                        LogUtil.d("onResponse,onFailure" + e.toString());
                        stopChecking();
                    }
                });

                handler.postDelayed(this, randomSec * 1000);
            }
        };

        handler.postDelayed(runnable, randomSec * 1000); // 延迟一定的时间后再开始查询

    }

    /**
     * Removes the queued tick and drops both references, so a second call does nothing.
     * showRedPocket creates a new handler each time it starts.
     */
    private void stopChecking() {
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable); // 停止轮询回调
        }
        handler = null;
        runnable = null;
    }

    private void active() {
        // "1" is the default for a first launch. After a successful report it is saved as "0", so
        // later launches report "0".
        String isInstall = sp.getString("isInstall", "1");
        SdkManager manager = SdkManager.getInstance();
        RetrofitClient.getInstance().create(Apis.class).reportActive(isInstall, manager.getPublicParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> mresponse) {
                ResponseBody body = mresponse.body();
                if (body == null) {
                    return;
                }
                try {
                    String response = body.string();
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.optString("state");
                    LogUtil.d(jsonObject.toString());
                    if (TextUtils.isEmpty(state)) {

                    } else {
                        if (state.equals("1")) {

                            sp.putString("isInstall", "0");
                            // getJSONObject throws when "data" is missing. The catch below then
                            // routes that case through onFailure as an init failure.
                            JSONObject data = jsonObject.getJSONObject("data");

                            String service_qq = data.optString("service_qq");
                            String service_kf = data.optString("service_kf");
                            String service_gzh = data.optString("service_gzh");
                            String service_phone = data.optString("service_phone");
                            String service_time = data.optString("service_time");
                            String service_email = data.optString("service_email");
                            String game_group_name = data.optString("game_group_name");
                            String open_redpack = data.optString("open_redpack");
                            String open_pfcoin = data.optString("open_pfcoin");
                            String open_idcheck = data.optString("open_idcheck");
                            String open_ball = data.optString("open_ball");

                            // Stores the server switches and contact fields. showRedPocket later
                            // reads "open_redpack", showRealNameDialog reads "open_idcheck", and
                            // "open_ball" is kept for the float ball.
                            SdkManager.saveSdkConfig("service_qq", service_qq);
                            SdkManager.saveSdkConfig("service_kf", service_kf);
                            SdkManager.saveSdkConfig("service_gzh", service_gzh);
                            SdkManager.saveSdkConfig("service_phone", service_phone);
                            SdkManager.saveSdkConfig("service_time", service_time);
                            SdkManager.saveSdkConfig("service_email", service_email);
                            SdkManager.saveSdkConfig("game_group_name", game_group_name);
                            SdkManager.saveSdkConfig("open_ball", open_ball);
                            SdkManager.saveSdkConfig("open_redpack", open_redpack);
                            SdkManager.saveSdkConfig("open_pfcoin", open_pfcoin);
                            SdkManager.saveSdkConfig("open_idcheck", open_idcheck);

                            SDK.getInstance().setInitStatus(true);

                            SDK.getInstance().sendInitSuccess();

                        } else {
                            String msg = jsonObject.optString("message");
                            if (msg != null && !TextUtils.isEmpty(msg)) {
                                LogUtil.d(msg);
                            }
                            SDK.getInstance().setInitStatus(false);
                            SDK.getInstance().sendResult(2, new JSONObject());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Parse and read errors are passed to onFailure, so they report init failure
                    // (status false, code 2) the same way a network error does.
                    onFailure(call, e);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                LogUtil.d("onResponse,onFailure:" + e.toString());
                SDK.getInstance().setInitStatus(false);
                SDK.getInstance().sendResult(2, new JSONObject());
            }
        });

    }


    /**
     * EventBus 传输过来的数据得到对象，MainThread主线程
     *
     * @param swichFragmentMessage
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveMessage(SwitchFragmentMessage swichFragmentMessage) {
        String dist = swichFragmentMessage.getDist();
        switchFragment(dist);
    }

    /**
     * 判断是否弹出实名认证
     *
     * @param enterGameMessage
     */

    public void showRealNameDialog(EnterGameMessage enterGameMessage) {
        // Acts only when the "open_idcheck" switch is "1" and the user has no ID number. A "0"
        // switch or a stored idNo shows nothing.
        UserInfo userInfo = SDK.getInstance().getUserInfo();
        String idNo = userInfo.getIdNo();
        if (SdkManager.readSdkConfig("open_idcheck").equals("1")) {
            if (TextUtils.isEmpty(idNo)) {
                CertificationTipDialog certificationTipDialog = new CertificationTipDialog();
                certificationTipDialog.showDialog(SDK.getInstance().getActivity(), new SdkCallback() {
                    @Override
                    public void onSuccess() {
                        LogUtil.d("onSuccess");
                    }

                    // Declining verification logs the user out with the same steps as getListener:
                    // start a new MainActivity, hide and drop the float ball, stop the alarm
                    // service, clear the token and the WebView cache, finish the current activity,
                    // add a LoginFragment, and mark relogin.
                    @Override
                    public void onFail() {
                        LogUtil.d("onFail");

                        Intent intent = new Intent(SDK.getInstance().getActivity(), MainActivity.class);
                        SDK.getInstance().getActivity().startActivity(intent);
                        SDK.getInstance().getFloatBallView().hide();
                        SDK.getInstance().setFloatBallView(null);
                        FloatBallView.getInstance(SDK.getInstance().getActivity());
                        FloatBallView.setClick(false);
                        AlarmService.stopService(SDK.getInstance().getActivity());
                        SDK.getInstance().setSdkLogoutFlag(true);
                        SDK.getInstance().getUserInfo().setSdkToken("");
                        mWebView.clearCache(true);
                        mWebView.clearHistory();
                        SDK.getInstance().setAutoLogin(false);
                        SDK.getInstance().getActivity().finish();
                        supportFragmentManager = ((AppCompatActivity) SDK.getInstance().getActivity()).getSupportFragmentManager();
                        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
                        beginTransaction.add(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "fragment_container"), LoginFragment.newInstance());
                        beginTransaction.commit();
                        SDK.getInstance().setReLogin(true);
                    }
                });
            }
        }
    }

    /**
     * @param enterGameMessage 这里的EnterGameMessage是登陆页面往游戏页面传递消息使用
     */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveLoginSuccess(EnterGameMessage enterGameMessage) {
        // The game URL is ConstantUtil.H5GAME_INDEX followed by the message parameter. The members
        // dialog is shown immediately, while the real-name check waits one second on the timer.
        setWebViewUrl(ConstantUtil.H5GAME_INDEX + enterGameMessage.getParam());

        preLoad();

        final Timer timer = new Timer(); //设置定时器
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() { //UI线程
                        showRealNameDialog(enterGameMessage);
                    }
                });
                // Cancelled from the timer thread right after the UI work is posted, so the timer
                // thread ends after this one run.
                timer.cancel();
            }
        }, 1000);

        new ShowMembersDialog().showDialog(SDK.getInstance().getActivity());

    }

    public void preLoad() {
        // Dismisses a still-visible earlier dialog first, so repeated logins do not leave stacked
        // instances. The new "init" dialog is shown and dismissed at once.
        if (floatBallDialog != null && floatBallDialog.isShowing()) {
            floatBallDialog.dismiss();
            floatBallDialog = null;
        }

        floatBallDialog = new FloatBallDialog(SDK.getInstance().getActivity(), "init");
        floatBallDialog.show();
        floatBallDialog.dismiss();
    }

    /**
     * Each dist value replaces the container's fragment. "privacy" and "user" open an AuthDialog
     * instead, and an unknown dist commits an empty transaction. "phone" and "account" also clear
     * mFragment.
     */
    public void switchFragment(String dist) {
        FragmentTransaction fragmentTransation = supportFragmentManager.beginTransaction();
        switch (dist) {
            case "login":
                fragmentTransation.replace(R.id.fragment_container, LoginFragment.newInstance());
                break;
            case "register":
                fragmentTransation.replace(R.id.fragment_container, RegisterFragment.newInstance());

                break;
            case "forever":
                fragmentTransation.replace(R.id.fragment_container, ForeverFragment.newInstance());
                break;
            case "phone":
                fragmentTransation.replace(R.id.fragment_container, PhoneFragment.newInstance());
                mFragment = null;
                break;
            case "account":
                fragmentTransation.replace(R.id.fragment_container, AccountFragment.newInstance());
                mFragment = null;
                break;
            case "privacy":
                AuthDialog authDialog = new AuthDialog(SDK.getInstance().getActivity(), "privacy");
                authDialog.show();
                break;
            case "showQQ":
                fragmentTransation.replace(R.id.fragment_container, ShowFragment.newInstance());
                break;
            case "guest":
                fragmentTransation.replace(R.id.fragment_container, GuestFragment.newInstance());
                break;
            case "user":
                AuthDialog authDialog2 = new AuthDialog(SDK.getInstance().getActivity(), "user");
                authDialog2.show();
                break;
        }
        fragmentTransation.commit();
    }


    /**
     * @param url
     */

    private void setWebViewUrl(String url) {
        mWebView.loadUrl(url);
    }

    private void tokenLogin() {

        // Returns without a request when switch account has cleared the token flag. It needs a
        // saved user_id and user_token, both non-empty, which are different keys from the username
        // and password that init checked.
        String user_token = sp.getString("user_token", "");
        String user_id = sp.getString("user_id", "");

        if (!SdkManager.getInstance().isTokenFlag()) {
            return;
        }

        if (user_token != null && user_id != null && !TextUtils.isEmpty(user_token) && !TextUtils.isEmpty(user_id)) {
            SdkManager manager = SdkManager.getInstance();
            RetrofitClient.getInstance().create(Apis.class).tokenLogin(user_id, user_token, manager.getPublicParams()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> mresponse) {
                    // The toast is created with no text. Text is set and the toast shown only when
                    // the server sends a message.
                    final Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                    final ResponseBody body = mresponse.body();
                    if (body == null) {
                        return;
                    }
                    try {
                        String response = body.string();
                        JSONObject jsonObject = new JSONObject(response);
                        String state = jsonObject.optString("state");
                        LogUtil.d("token_login state:" + state);
                        if (TextUtils.isEmpty(state)) {

                        } else {
                            // A rejected token reports code 4, hides the welcome panel, hides the
                            // splash image after one second, and adds a login fragment so the user
                            // can sign in by hand.
                            if (!state.equals("1")) {
                                String msg = jsonObject.optString("message");
                                if (!TextUtils.isEmpty(msg) && msg != null) {
                                    LogUtil.d("登录失败：msg" + msg);
                                    toast.setText("请稍后");
                                    toast.show();
                                }
                                SDK.getInstance().sendResult(4, null);

                                autoLoginInfo.setVisibility(View.INVISIBLE);
                                final Timer timer = new Timer(); //设置定时器
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        MainActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() { //UI线程
                                                healthGame.setVisibility(View.INVISIBLE);
                                                timer.cancel();
                                            }
                                        });
                                    }
                                }, 1000);
                                supportFragmentManager = getSupportFragmentManager();
                                FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
                                beginTransaction.add(R.id.fragment_container, LoginFragment.newInstance());
                                beginTransaction.commit();
                                return;
                            }

                            // On state "1" the whole response is saved through LoginDataUtil with
                            // the "token_login" tag. A network failure below is only logged, and
                            // the welcome panel stays as it is.
                            LoginDataUtil.saveDataJsonObject(jsonObject, sp, "token_login", "");

                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable e) {
                    LogUtil.d("onResponse,onFailure" + e.toString());
                }
            });
        }

    }

    /**
     * Reads three SDK config values and the channel's ad_code, and passes "1" as the last
     * argument. On state "1" the returned URL goes into the static FloatBallDialog.FLOATBALLINDEX,
     * so later float-ball dialogs use it. A missing url throws JSONException, which is caught, and
     * the old value is kept.
     */
    public void preFloatBallContent() {
        String partner_id = SdkManager.readSdkConfig("partner_id");
        String game_id = SdkManager.readSdkConfig("game_id");
        String game_pkg = SdkManager.readSdkConfig("game_pkg");
        String ad_code = SdkManager.readChannelConfig("ad_code");

        Retrofit2Client.getInstance().create(Apis.class).showFloatBallUrl(partner_id, game_id, game_pkg, ad_code, "1").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> mresponse) {
                final ResponseBody body = mresponse.body();
                if (body == null) {
                    return;
                }
                try {
                    String response = body.string();
                    JSONObject jsonObject = new JSONObject(response);
                    String state = jsonObject.optString("state");
                    if (TextUtils.isEmpty(state)) {

                    } else {
                        if (state.equals("1")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            FloatBallDialog.FLOATBALLINDEX = data.getString("url");
                        } else {
                            String msg = jsonObject.optString("message");
                            if (msg != null && !TextUtils.isEmpty(msg)) {
                                LogUtil.d(msg);
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {

                LogUtil.d("onResponse,onFailure" + e.toString());

            }
        });
    }

    @Override
    public void setSelectedFragment(Fragment loginFragment, Fragment registerFragment) {

        // A null argument keeps the current value, so a caller can record one fragment without
        // clearing the other.
        if (loginFragment != null) {
            mFragment = loginFragment;
        }

        if (registerFragment != null) {
            mFragmentRegister = registerFragment;
        }
    }

    public void reflectGetEvent() {
        // For each listed class, a new instance is made through its static newInstance and
        // getFragmentName is compared with the class name. On a match, onBackPressed is called on
        // that new instance, not on the fragment on screen. If it returns true, the code posts
        // "login" when mFragment is set, otherwise "register", clears that field and stops
        // scanning.
        for (String str : fragmentList) {
            try {
                // 通过反射查找当前Fragment并调用其onBackPressed
                Class<?> c = Class.forName(str);
                Method method = c.getDeclaredMethod("getFragmentName");
                Object obj = c.getDeclaredMethod("newInstance").invoke(null);
                String s = (String) method.invoke(obj);
                if (s.equals(str)) {
                    Method backMethod = c.getDeclaredMethod("onBackPressed");
                    boolean goBack = (Boolean) backMethod.invoke(obj);
                    if (goBack) {
                        if (mFragment != null) {
                            EventBus.getDefault().post(new SwitchFragmentMessage("login"));
                            mFragment = null;
                            break;
                        }
                        if (mFragmentRegister != null) {
                            EventBus.getDefault().post(new SwitchFragmentMessage("register"));
                            mFragmentRegister = null;
                            break;
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        //当点击系统返回键时，回到上个Fragment
        if (mFragment != null) {
            reflectGetEvent();
        } else if (mFragmentRegister != null) {
            reflectGetEvent();
        } else {
            // With no fragment recorded, the back key asks before leaving. The negative button
            // does nothing further, and the dialog closes by default. The positive button finishes
            // the SDK activity and ends the process with System.exit(0).
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("退出游戏").setMessage("您确定现在离开？").setNegativeButton("不，再玩一会儿", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }).setPositiveButton("离开", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    SDK.getInstance().getActivity().finish();
                    System.exit(0);
                }
            }).show();
        }
    }

    public LogoutListener getListener() {
        // Each call returns a new listener. startActivity only queues the launch, so
        // setReLogin(true) at the end is already set before the new instance's onCreate runs.
        LogoutListener listener = new LogoutListener() {
            @Override
            public void loginByAccout() {

                Intent intent = new Intent(SDK.getInstance().getActivity(), MainActivity.class);
                SDK.getInstance().getActivity().startActivity(intent);
                FloatBallView.getInstance(SDK.getInstance().getActivity());
                FloatBallView.setClick(false);
                AlarmService.stopService(SDK.getInstance().getActivity());
                SDK.getInstance().setSdkLogoutFlag(true);
                SDK.getInstance().getUserInfo().setSdkToken("");
                mWebView.clearCache(true);
                mWebView.clearHistory();
                SDK.getInstance().setAutoLogin(false);
                SDK.getInstance().getActivity().finish();
                supportFragmentManager = ((AppCompatActivity) SDK.getInstance().getActivity()).getSupportFragmentManager();
                FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
                beginTransaction.add(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "fragment_container"), LoginFragment.newInstance());
                beginTransaction.commit();
                SDK.getInstance().setReLogin(true);
            }
        };
        return listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDK.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SDK.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AlarmService is started with the application context. Immersive mode is re-applied on
        // every resume, since the system can clear those flags while the activity is in the
        // background.
        SDK.getInstance().onResume();
        /**
         * 运行在app context
         */
        AlarmService.startService(SDK.getInstance().getApplication());
        hideBottomUIMenu();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the start in onResume, so the service runs only while this activity is
        // visible.
        AlarmService.stopService(SDK.getInstance().getApplication());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from delivering messages to a destroyed activity. Errors
        // from destroying the WebView are ignored, and the field is nulled.
        EventBus.getDefault().unregister(this);
        if (mWebView != null) {
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable e) {
            }
            mWebView = null;
        }
    }

}
