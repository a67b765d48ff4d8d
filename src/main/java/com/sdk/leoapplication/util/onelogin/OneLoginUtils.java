/*
 * Runs one-tap phone-number login: `init` registers the helper once, and each `requestToken`
 * resets the result code, builds a theme config for the current screen orientation and hands
 * `oneLoginListener` to the helper. When a token comes back with status 200, the listener posts
 * `verify` to a private background thread, and `verify` sends the token to the server through
 * Retrofit. Every verify outcome is posted to the main looper, where it stops the helper's loading
 * state and reaches `OneLoginResult` through one of the two `onVerifyEnd` overloads.
 * `callBackCode`, `progressDialog` and `oneLoginActivity` are shared across these steps. The two
 * static methods measure the navigation bar so the portrait layout can be shifted by its height.
 */
package com.sdk.leoapplication.util.onelogin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.util.DisplayUtil;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.onelogin.holder.Holder;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps the OneLogin flow. Each outcome reaches OneLoginResult with callBackCode: 1 for each new
 * request, or 2 once the server check returns state "1". Only the success path passes the server
 * JSON.
 */
public class OneLoginUtils {
    /**
     * Auth page activity, captured in onAuthActivityCreate only when useCustomLoading is true; it
     * hosts the progress dialog and is cleared by both onVerifyEnd overloads.
     */
    private Activity oneLoginActivity;
    /**
     * Shown in onLoginLoading; both onVerifyEnd overloads dismiss it and set it to null, so a
     * second end call finds nothing to dismiss.
     */
    private ProgressDialog progressDialog; //插入自定义loading显示
    /**
     * Source of screen metrics and navigation bar height in initConfig, and the context for the
     * buttons built in initView.
     */
    private Activity context;


    /**
     * Written only by requestToken(boolean); the no-arg requestToken keeps whatever value the last
     * call left, which gates the -20202 toast.
     */
    private boolean mIsClick;

    /**
     * Receives every outcome, with the server JSON only through onVerifyEnd(JSONObject).
     */
    private OneLoginResult oneLoginResult;
    /**
     * The verify callbacks post their loading, dismissal and result steps through this handler so
     * they run on the main looper.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set to 2 only in the verify success path, and back to 1 by each requestToken.
     */
    private int callBackCode = 1;

    /**
     * Never changed in the shown code; while true, the config's button loading view gets an empty
     * resource name and the ProgressDialog is used instead.
     */
    private boolean useCustomLoading = true;

    /**
     * Each instance starts its own HandlerThread, and backHandler is bound to its looper.
     */
    public OneLoginUtils(Activity context, OneLoginResult oneLoginResult) {
        this.context = context;

        this.oneLoginResult = oneLoginResult;
        // start() must come before getLooper(), which returns null for a thread that isn't alive.
        HandlerThread backgroundThread = new HandlerThread("oneLogin-demo");
        backgroundThread.start();
        backHandler = new Handler(backgroundThread.getLooper());

    }

    /**
     * Assigned in the constructor; onResult posts verify here so the request is set up off the
     * listener's thread.
     */
    private Handler backHandler;
    /**
     * Passed with every requestToken; onResult either hands off to verify or ends the flow itself.
     */
    private AbstractOneLoginListener oneLoginListener = new AbstractOneLoginListener() {
        /**
         * 取号结果回调接口
         * status 为 200 说明取号成功，随后在后台线程进行二次验证(verify)
         * 否则说明取号失败，可获取错误码以及错误信息
         *
         * @param jsonObject json数据
         */
        @Override
        public void onResult(JSONObject jsonObject) {
            LogUtil.d("Geetest_OneLogin,取号结果为：" + jsonObject.toString());
            try {
                // getInt throws when status is missing, and the catch then ends the flow like any
                // other failure.
                int status = jsonObject.getInt("status");
                if (status == 200) {
                    // process_id and token use getString and throw if absent, while authcode uses
                    // optString and becomes an empty string instead.
                    String process_id = jsonObject.getString("process_id");
                    final String token = jsonObject.getString("token");
                    final String authCode = jsonObject.optString("authcode");
                    //二次验证，  异步操作
                    backHandler.post(() -> verify(process_id, token, authCode));
                    // Returning skips the onVerifyEnd and dismissAuthActivity at the bottom; the
                    // verify callbacks end the flow and close the page.
                    return;
                } else {
                    // A missing errorCode throws into the catch, which ends the flow with a
                    // dismissal.
                    String errorCode = jsonObject.getString("errorCode");
                    // These two codes report the result (code 1) and return before
                    // dismissAuthActivity is called.
                    if (errorCode.equals("-20301") || errorCode.equals("-20302")) {
                        //用户点了授权返回键
                        onVerifyEnd();
                        LogUtil.d("Geetest_OneLogin,用户点击返回键关闭了授权页面");
                        return;
                    }
                    // -20303 only logs here, then falls through to the shared ending, which
                    // reports code 1 and dismisses the page.
                    if (errorCode.equals("-20303")) {
                        //用户点击了其他方式
                        LogUtil.d("Geetest_OneLogin,用户点击切换账号");
                    }

                    // The toast needs both the -20202 code and a click-started request; the toast
                    // uses the SDK's current activity, not this class's context.
                    if (errorCode.equals("-20202") && mIsClick) {
                        Toast.makeText(SDK.getInstance().getActivity(), "一键登录失败，建议打开数据流量后重试", Toast.LENGTH_SHORT).show();
                    }
                    LogUtil.d("取号失败:" + jsonObject.toString());

                }

            } catch (JSONException e) {
                LogUtil.d("取号失败:" + jsonObject.toString());
            }
            // Reached for every non-200 code except the two back-key codes, and after a JSON
            // exception; callBackCode is still 1 from requestToken.
            onVerifyEnd();
            OneLoginHelper.with().dismissAuthActivity();
        }

        @Override
        public void onPrivacyClick(String privacyName, String privacyUrl) {
            LogUtil.d("Geetest_OneLogin,当前点击了隐私条款名为：" + privacyName + "---地址为:" + privacyUrl);
        }

        @Override
        public void onLoginButtonClick() {
            LogUtil.d("Geetest_OneLogin,当前点击了登录按钮");
        }

        @Override
        public void onSwitchButtonClick() {
            super.onSwitchButtonClick();
        }

        @Override
        public void onBackButtonClick() {
            super.onBackButtonClick();
        }

        @Override
        public void onRequestTokenSecurityPhone(String s) {
            super.onRequestTokenSecurityPhone(s);

        }

        @Override
        public void onLoginLoading() {
            // The dialog is created only if onAuthActivityCreate already stored the auth page;
            // otherwise nothing is shown.
            LogUtil.d("Geetest_OneLogin,开始加载 loading");
            //在授权页面上显示自定义loading，在onVerifyEnd中关闭
            if (useCustomLoading) {
                if (oneLoginActivity != null) {
                    // Indeterminate and cancelable, with no title; a second call replaces the
                    // reference, and only the newest dialog is dismissed later.
                    progressDialog = ProgressDialog.show(oneLoginActivity, null, "一键登录取号中", true, true);
                }
            }
        }

        @Override
        public void onAuthActivityCreate(Activity activity) {
            // Storing the activity gives onLoginLoading a window for its dialog.
            LogUtil.d("Geetest_OneLogin,当前弹起授权页面:" + activity.getClass().getSimpleName());
            if (useCustomLoading) {
                oneLoginActivity = activity;
            }
        }

        @Override
        public void onAuthActivityResult(int resultCode, int requestCode, Intent data) {
            super.onAuthActivityResult(resultCode, requestCode, data);
        }

        @Override
        public void onAuthWebActivityCreate(Activity activity) {
            LogUtil.d("Geetest_OneLogin,当前弹起授权Web页面:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onPrivacyCheckBoxClick(boolean isChecked) {
            LogUtil.d("Geetest_OneLogin,当前点击了CheckBox, CheckBox 选择状态:" + isChecked);
        }

    };


    /**
     * Reads the app id from the SDK config key appidol, turns on the helper's logging and
     * registers with the values given.
     */
    public static void init(Context context) {
        //初始化极验SDK
        OneLoginHelper.with().setLogEnable(true).init(context, SdkManager.readSdkConfig("appidol")).register(null, 8000);
    }


    /**
     * 初始化 config
     * {@link OneLoginThemeConfig}
     *
     * @return 根据当前屏幕方向选择的授权页配置
     */
    private OneLoginThemeConfig initConfig() {
        // The style is written to Holder from the SDK activity's orientation and read straight
        // back: 0 for portrait, 1 otherwise. The cases 2, 3 and default run only if Holder's
        // getter returns another value.
        OneLoginThemeConfig config;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Worked example: if px2dp turns 1080 px into 360 dp, the landscape dialog width is 360 *
        // 3 / 5 = 216 dp.
        int screenWidthDp = DisplayUtil.px2dp(context, screenWidth);


        int width = screenWidthDp * 3 / 5;
        int height = DisplayUtil.px2dp(context, screenHeight);
        // Dividing before multiplying truncates first: 785 dp gives 78 * 9 = 702, not 706.
        height = height / 10 * 9;

        // Pixels from getNavigationBarHeight, 0 when no bar is detected, converted to dp and
        // subtracted from the portrait offsets.
        int navigationBarHeight = getNavigationBarHeight(context);
        int nav_height = DisplayUtil.px2dp(context, navigationBarHeight);

        // Orientation comes from the SDK's activity, while all sizes above come from this class's
        // context.
        if (SDK.getInstance().getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            Holder.with().setOneLoginStyle(0);
        } else {
            Holder.with().setOneLoginStyle(1);
        }
        switch (Holder.with().getOneLoginStyle()) {
            case 0:
                // Portrait dialog at full screen width, 500 high, with every vertical offset
                // raised by the bar height. With nav_height 48: logo 77, number 152, switch 201,
                // button 262, slogan 322.
                config = new OneLoginThemeConfig.Builder()
                        .setDialogTheme(true, screenWidthDp, 500, 0, 0, true, true)
                        .setAuthBGImgPath("gt_one_login_bg")
                        .setStatusBar(0, 0, false)
                        .setAuthNavLayout(0xFF3973FF, 49, true, false)
                        .setAuthNavTextView("一键登录", Color.WHITE, 17, false, "服务条款", 0xFF000000, 17)
                        .setAuthNavReturnImgView("gt_one_login_ic_chevron_left_black", 40, 40, false, 8)
                        .setLogoImgView("logopic", 71, 71, false, 125 - nav_height, 0, 0)
                        .setSloganView(0xFFA8A8A8, 10, 370 - nav_height, 0, 0)
                        .setNumberView(0xFF3D424C, 24, 200 - nav_height, 0, 0)
                        .setSwitchView("切换账号", 0xFF3973FF, 14, false, 249 - nav_height, 0, 0)
                        .setLogBtnLayout("gt_one_login_btn", "gt_one_login_btn_unchecked", 290, 45, 310 - nav_height, 0, 0)
                        .setLogBtnTextView("一键登录", Color.WHITE, 18)
                        .setLogBtnLoadingView(useCustomLoading ? "" : "umcsdk_load_dot_white", 20, 20, 12)
                        .setPrivacyCheckBox("gt_one_login_unchecked", "gt_one_login_checked", true, 15, 15)
                        .setPrivacyLayout(256, 0, 18, 0, true)
                        .setPrivacyClauseView(0xFFA8A8A8, 0xFF3973FF, 12)
                        .setPrivacyClauseTextStrings("已阅读并同意", "用户协议", "https://static.gamesite.example/pages/agreement.html", "", "和", "", "", "", "和", "隐私政策", "https://static.gamesite.example/pages/privacy.html", "并使用本机号码登录")
                        .build();
                break;
            case 1:
                // Landscape dialog using the computed width and height with fixed offsets. The
                // privacy text places the policy link in the second clause slot here, and in the
                // third slot in portrait.
                config = new OneLoginThemeConfig.Builder()
                        .setDialogTheme(true, width, height, 0, 0, false, true)
                        .setAuthBGImgPath("gt_one_login_bg")
                        .setAuthNavReturnImgView("gt_one_login_ic_chevron_left_black", 40, 40, false, 8)
                        .setLogoImgView("gt_one_login_logo", 71, 71, false, 40, 0, 0)
                        .setNumberView(0xFF3D424C, 24, 70, 0, 0)
                        .setSwitchView("切换账号", 0xFF3973FF, 14, false, 100, 0, 0)
                        .setLogBtnLayout("gt_one_login_btn", "gt_one_login_btn_unchecked", 268, 45, 140, 0, 0)
                        .setLogBtnTextView("一键登录", 0xFFFFFFFF, 18)
                        .setSloganView(0xFFA8A8A8, 10, 0, 60, 0)
                        .setLogBtnLoadingView(useCustomLoading ? "" : "umcsdk_load_dot_white", 20, 20, 12)
                        .setPrivacyCheckBox("gt_one_login_unchecked", "gt_one_login_checked", true, 15, 15)
                        .setPrivacyLayout(256, 0, 15, 0, true)
                        .setPrivacyClauseTextStrings("已阅读并同意", "用户协议", "https://static.gamesite.example/pages/agreement.html", "", "和", "隐私政策", "https://static.gamesite.example/pages/privacy.html", "", "和", "", "", "并使用本机号码登录")
                        .build();
                break;
            case 2:
                // Page style without a dialog theme, with a bold and normal privacy typeface pair
                // and French quotes around clause names.
                config = new OneLoginThemeConfig.Builder()
                        .setStatusBar(0, 0, true)
                        .setAuthNavReturnImgView("gt_one_login_ic_chevron_left_black", 40, 40, false, 8)
                        .setLogBtnLayout("gt_one_login_btn", "gt_one_login_btn_unchecked", 290, 45, 310, 0, 0)
                        .setLogBtnTextView("一键登录", Color.WHITE, 18)
                        .setLogBtnLoadingView(useCustomLoading ? "" : "umcsdk_load_dot_white", 20, 20, 12)
                        .setPrivacyLayout(280, 0, 18, 0, true)
                        .setPrivacyCheckBox("gt_one_login_unchecked", "gt_one_login_checked", true, 9, 9, 4)
                        .setPrivacyClauseView(Color.parseColor("#80838A"), Color.parseColor("#FFC800"), 12)
                        .setPrivacyClauseViewTypeface(Typeface.defaultFromStyle(Typeface.BOLD), Typeface.defaultFromStyle(Typeface.NORMAL))
                        .setPrivacyClauseTextStrings("已阅读并同意", "用户协议", "https://static.gamesite.example/pages/agreement.html", "", "和", "隐私政策", "https://static.gamesite.example/pages/privacy.html", "", "和", "", "", "并使用本机号码登录")
                        .setPrivacyAddFrenchQuotes(true)
                        .build();
                break;
            case 3:
                // The logo's horizontal offset centres a 71-wide logo: for 360 dp, 360 * 0.5 -
                // 35.5 = 144.5, cast to 144.
                config = new OneLoginThemeConfig.Builder()
                        .setAuthBGImgPath("gt_one_login_bg")
                        .setDialogTheme(false, 300, 500, 0, 0, false, false)
                        .setStatusBar(0, 0, true)
                        .setAuthNavLayout(0xFF3973FF, 49, true, false)
                        .setAuthNavTextView("一键登录", Color.WHITE, 17, false, "服务条款", 0xFF000000, 17)
                        .setAuthNavReturnImgView("gt_one_login_ic_chevron_left_black", 45, 45, false, 8)
                        .setLogoImgView("logopic", 71, 71, false, 55, 0, (int) (screenWidthDp * 0.5 - 35.5))
                        .setSloganView(0xFFA8A8A8, 10, 226, 0, 0)
                        .setNumberView(0xFF3D424C, 24, 84, 0, 0)
                        .setSwitchView("切换账号", 0xFF3973FF, 14, false, 128, 0, 0)
                        .setLogBtnLayout("gt_one_login_btn", "gt_one_login_btn_unchecked", 268, 36, 169, 0, 0)
                        .setLogBtnTextView("一键登录", Color.WHITE, 15)
                        .setLogBtnLoadingView(useCustomLoading ? "" : "umcsdk_load_dot_white", 20, 20, 12)
                        .setPrivacyCheckBox("gt_one_login_unchecked", "gt_one_login_checked", true, 9, 9)
                        .setPrivacyLayout(268, 0, 1, 0, true)
                        .setPrivacyClauseView(0xFFA8A8A8, 0xFF3973FF, 10)
                        .setPrivacyClauseTextStrings("已阅读并同意", "", "", "", "和", "用户协议", "https://static.gamesite.example/pages/agreement.html", "", "\n和", "隐私政策", "https://static.gamesite.example/pages/privacy.html", "并使用本机号码登录")

                        .build();
                break;
            default:
                // Minimal fallback whose loading view is always "loading_icon", regardless of
                // useCustomLoading.
                config = new OneLoginThemeConfig.Builder()
                        .setLogBtnLoadingView("loading_icon", 20, 20, 12)
                        .setAuthNavReturnImgView("gt_one_login_ic_chevron_left_black", 40, 40, false, 8)
                        .build();
                break;
        }
        return config;
    }


    private void initView() {
        RelativeLayout.LayoutParams layoutParams;
        RelativeLayout.LayoutParams layoutParams2;
        // A transparent 14 sp button aligned to the parent's right edge.
        Button button = new Button(context);
        button.setText("其他");
        button.setTextColor(0xFF000000);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        button.setBackgroundColor(Color.TRANSPARENT);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        button.setLayoutParams(layoutParams);

        //其他方式登录
        Button button2 = new Button(context);
        button2.setText("其他方式登录");
        button2.setTextColor(0xFF3A404C);
        button2.setBackgroundColor(Color.TRANSPARENT);
        button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layoutParams2.setMargins(0, DisplayUtil.dp2px(context, 400f), 0, 0);
        button2.setLayoutParams(layoutParams2);

    }

    /**
     * 取号
     */
    public void requestToken() {
        // Resetting to 1 stops a 2 left by an earlier success from reaching a later failure;
        // mIsClick keeps its previous value.
        callBackCode = 1;
        //带config配置方式
        OneLoginHelper.with().requestToken(initConfig(), oneLoginListener);
    }


    /**
     * 点击取号
     */
    public void requestToken(boolean isClick) {
        // The flag persists, so a later no-arg requestToken still uses this value for the -20202
        // toast.
        mIsClick = isClick;
        callBackCode = 1;
        OneLoginHelper.with().requestToken(initConfig(), oneLoginListener);
    }

    /**
     * 验证
     */
    private void verify(String processId, final String token, String authCode) {

        // Runs on the backHandler thread; enqueue returns at once and the result arrives in the
        // callback below.
        SdkManager sdkManager = SdkManager.getInstance();
        // The timestamp is sent as decimal milliseconds. authCode is the authcode taken from
        // onResult.
        RetrofitClient.getInstance().create(Apis.class).oneKeyLogin(processId,token,System.currentTimeMillis()+"",
                "0", authCode,
                SdkManager.readSdkConfig("partner_id"), SdkManager.readSdkConfig("game_id"), SdkManager.readSdkConfig("game_pkg"),
                sdkManager.getPublicParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // A null body (a non-2xx answer), an empty or missing state, and a read or parse
                // error all end as a network failure does.
                if (body == null) {
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }
                try {
                    // string() consumes the body and can throw IOException, which is caught below.
                    String str=body.string();
                    JSONObject json = new JSONObject(str);
                    // optString gives an empty string for a missing key, so the isEmpty check
                    // treats an absent state like an empty one.
                    String state = json.optString("state");
                    LogUtil.d("oneKeyLogin数据:" + json.toString());
                    if (!TextUtils.isEmpty(state)) {
                        // Only the exact string "1" counts as success. This branch stops loading
                        // but doesn't call dismissAuthActivity, unlike every failure path.
                        if (state.equals("1")) {
                            mainHandler.post(() -> {
                                //一键登录验证成功
                                OneLoginHelper.with().stopLoading();
                                // Must be set before onVerifyEnd(json) so the callback receives 2
                                // along with the server JSON.
                                callBackCode = 2;
                                onVerifyEnd(json);

                            });
                        } else {
                            // A non-"1" state logs the server message if present, then stops
                            // loading, dismisses the page and reports code 1.
                            String message = json.optString("message");
                            if (!TextUtils.isEmpty(message) && message != null) {
                                LogUtil.d(message);
                            }
                            mainHandler.post(() -> {
                                OneLoginHelper.with().stopLoading();
                                OneLoginHelper.with().dismissAuthActivity();
                                onVerifyEnd();
                            });

                        }
                    } else {
                        // Calls this callback's own onFailure directly, so the state check shares
                        // the network-failure ending.
                        onFailure(call, new JSONException("no state"));
                    }
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                    onFailure(call, e);
                }


            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Logs the throwable, then on the main looper stops loading, closes the auth page
                // and reports callBackCode without JSON.
                LogUtil.d("onResponse,onFailure" + t.toString());
                mainHandler.post(() -> {
                    //一键登录验证失败
                    OneLoginHelper.with().stopLoading();
                    OneLoginHelper.with().dismissAuthActivity();
                    onVerifyEnd();
                });
            }
        });
    }


    /**
     * verify结束，无论一键登录是否成功都做一些业务操作
     */
    private void onVerifyEnd() {
        // Reports first, then clears the dialog and auth activity, so the next request needs a
        // fresh onAuthActivityCreate before a dialog can be shown.
        oneLoginResult.onResult(callBackCode);
        if (useCustomLoading) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            oneLoginActivity = null;
        }

    }

    /**
     * Same as the overload above, except the server JSON is passed along with the code.
     */
    private void onVerifyEnd(JSONObject json) {
        oneLoginResult.onResult(callBackCode, json);
        if (useCustomLoading) {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            oneLoginActivity = null;
        }
    }


    /**
     * Compares the display's full size with its usable size. Before API 17 the real metrics stay
     * zero, so both differences are negative and the result is false.
     */
    public static boolean checkHasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(realMetrics);
        }
        int realHeight = realMetrics.heightPixels;
        int realWidth = realMetrics.widthPixels;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        int displayHeight = displayMetrics.heightPixels;
        //屏幕真实尺寸大于可用尺寸时说明有导航栏
        return realWidth - displayMetrics.widthPixels > 0 || realHeight - displayHeight > 0;
    }

    /**
     * Returns pixels, not dp, and 0 when the system dimen is missing or checkHasNavigationBar
     * finds no bar.
     */
    public static int getNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
//获取NavigationBar的高度
        int height = 0;
        if (resourceId > 0) {
            if (checkHasNavigationBar(activity)) {
                height = resources.getDimensionPixelSize(resourceId);
            }
        }
        return height;
    }

}
