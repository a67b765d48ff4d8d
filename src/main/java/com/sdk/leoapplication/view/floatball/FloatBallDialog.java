/*
 * Shows a left-anchored dialog that hosts a WebView, loads the page named by the static
 * FLOATBALLINDEX and exposes this object to page script as "H5SdkBox". onCreate sizes the window
 * from the mode string, starts an asynchronous refresh of the shared user profile, applies the web
 * settings and installs a client. When a page finishes loading, that client pushes role and user
 * data into the page through evaluateJavascript calls on window.H5_7CWAN_WEBVIEW. Script calls
 * back into getRoleInfo, changeUser and bugCard, which move to the activity's UI thread and act
 * only while the current URL shares scheme and authority with FLOATBALLINDEX.
 */
package com.sdk.leoapplication.view.floatball;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.sdk.leoapplication.MainActivity;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.model.userbean.RoleParam;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.util.DisplayUtil;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.Operater;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.view.dialog.ShowBuyCardDialog;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FloatBallDialog extends Dialog {
    private WebView mWebView;
    /**
     * Shared by every instance and read in onCreate and isIndexOrigin, so it must be set before
     * the dialog is created. While it is empty, no URL is loaded and every origin check fails.
     */
    public static String FLOATBALLINDEX = "";
    /**
     * Mode string read in onCreate and onPageFinished: "init" and "entry" shrink the window to 1
     * by 1, and "entry" also pushes role info after each completed load. It must not be null,
     * because both places call equals on it.
     */
    private String mTime = "";
    /**
     * One-shot request: the first completed load pushes role info, opens the red-bag page in
     * script, then clears the flag.
     */
    private boolean openRedBagPage;
    /**
     * Set on every page start and cleared once initData has been sent, so initData goes out once
     * per navigation rather than once per onPageFinished call.
     */
    private boolean firstOpen = false;
    /**
     * Used for resource-by-name lookups; changeUser sets it to null after dismissing the dialog.
     */
    private Context mContext;


    /**
     * Every other constructor delegates here with the "DialogLeft" style looked up by name.
     */
    public FloatBallDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * Passing "init" or "entry" selects the tiny window; any other non-null value gives the
     * full-height layout.
     */
    public FloatBallDialog(Context context,String time) {
        this(context, ResourcesUtil.getStyleId(context, "DialogLeft"));
        mTime = time;
    }

    public FloatBallDialog(Context context) {
        this(context, ResourcesUtil.getStyleId(context, "DialogLeft"));
    }

    /**
     * Passing true makes the first completed page load open the red-bag page.
     */
    public FloatBallDialog(Context context, boolean openRedBagPage) {
        this(context, ResourcesUtil.getStyleId(context, "DialogLeft"));
        this.openRedBagPage = openRedBagPage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayoutId(mContext, "float_ball_root"));
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.LEFT;
        int orientation = mContext.getResources().getConfiguration().orientation;
        // In "init" and "entry" modes the window is 1 by 1 pixel in both orientations, so the page
        // loads and receives data while the dialog is barely visible.
        if (mTime.equals("init") || mTime.equals("entry")) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //设置横屏显示
                wl.width = 1;
            } else {
                //设置竖屏显示
                wl.width = 1;
            }
            wl.height = 1;
        } else {
            // Otherwise landscape takes its width from DisplayUtil.getScreenHeight, portrait wraps
            // its content, and both fill the parent's height.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //设置横屏显示
                wl.width = DisplayUtil.getScreenHeight(mContext);
            } else {
                //设置竖屏显示
                wl.width = WindowManager.LayoutParams.WRAP_CONTENT;
            }
            wl.height = WindowManager.LayoutParams.MATCH_PARENT;
        }
        window.setAttributes(wl);
        wl.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // The request runs asynchronously, so the profile fields it stores may land before or
        // after onPageFinished reads them for initData.
        refreshUserInfo();

        mWebView = findViewById(ResourcesUtil.getViewId(mContext, "float_ball_root"));
        final WebSettings webSetting = mWebView.getSettings();
        // Network images stay blocked until the first completed load, where the page-finished
        // handler unblocks them through the same settings object.
        webSetting.setBlockNetworkImage(true);
        buildWebSettings(webSetting);
        // Registers this dialog under "H5SdkBox", so page script can call the methods marked
        // @JavascriptInterface.
        mWebView.addJavascriptInterface(this, "H5SdkBox");
        mWebView.loadUrl(FLOATBALLINDEX);
        LogUtil.d("FLOATBALLINDEX:" + FLOATBALLINDEX);
    }

    /**
     * Posts the stored SDK token and public params. On state "1" it copies idno, phone, truename
     * and platcoin from "data" into the shared UserInfo; other states only log the server message,
     * and a missing state does nothing.
     */
    public void refreshUserInfo() {
        SdkManager manager = SdkManager.getInstance();
        UserInfo user = SDK.getInstance().getUserInfo();
        String token = user.getSdkToken();
        Call<ResponseBody> call = RetrofitClient.getInstance().create(Apis.class)
                .floatBallGetUserInfo(token, manager.getPublicParams());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit gives a null body for unsuccessful HTTP responses, so those are dropped
                // without logging.
                ResponseBody body = response.body();
                if (body == null) return;
                try {
                    String res = body.string();
                    JSONObject resJson = new JSONObject(res);
                    String state = resJson.optString("state");
                    LogUtil.d("refreshUserInfo:" + resJson.toString());
                    if (!TextUtils.isEmpty(state)) {
                        if (state.equals("1")) {
                            // Throws JSONException when "data" is absent; the catch below logs it
                            // and leaves UserInfo unchanged.
                            JSONObject dataJson = resJson.getJSONObject("data");
                            String cardId = dataJson.optString("idno");
                            String mobilePhone = dataJson.optString("phone");
                            String realName = dataJson.optString("truename");
                            String platcoin = dataJson.optString("platcoin");
                            UserInfo userInfo = SDK.getInstance().getUserInfo();
                            userInfo.setIdNo(cardId);
                            userInfo.setTrueName(realName);
                            userInfo.setPhone(mobilePhone);
                            userInfo.setPlatcoin(platcoin);
                        } else {
                            String message = resJson.optString("message");
                            if (message != null && !TextUtils.isEmpty(message)) {
                                LogUtil.d(message);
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
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.d("onResponse,onFailure" + t.toString());
            }
        });
    }

    /**
     * 获取游戏角色信息
     **/
    @JavascriptInterface
    public void getRoleInfo() {
        // Bridge calls arrive off the UI thread, so the WebView is only touched inside the
        // runnable posted to the activity.
        LogUtil.d("H5SdkBox.getRoleInfo调用了");
        RoleParam roleParam = SDK.getInstance().getRoleParam();
        // No role exists before the player enters the game; the call then returns and the page
        // gets no answer.
        if (roleParam == null) {
            LogUtil.d("H5SdkBox.getRoleInfo请先进入游戏");
            return;
        }
        /**角色id*/
        String roleId = roleParam.getRoleId();
        /**角色名称*/
        String roleName = roleParam.getRoleName();
        /**角色等级*/
        String roleLevel = roleParam.getRoleLevel();
        /**服务器id*/
        String serverId = roleParam.getServerId();
        /**服务器名称*/
        String serverName = roleParam.getServerName();
        try {
            JSONObject dataJson = new JSONObject();
            dataJson.put("role_id", roleId);
            dataJson.put("role_name", roleName);
            dataJson.put("role_level", roleLevel);
            dataJson.put("server_id", serverId);
            dataJson.put("server_name", serverName);
            SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The origin is checked on the UI thread just before evaluating, so a page
                    // that has navigated elsewhere receives nothing.
                    if (!isIndexOrigin(mWebView.getUrl())) {
                        return;
                    }
                    // The JSON is inlined as a script object literal, e.g.
                    // setRoleInfo({"role_id":"1001","role_name":"A","role_level":"5","server_id":"3","server_name":"S3"}).
                    mWebView.evaluateJavascript("javascript:window.H5_7CWAN_WEBVIEW.setRoleInfo(" + dataJson.toString() + ")", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String data) {
                            LogUtil.d("onReceiveValue:getRoleInfo:onReceiveValue value=" + data);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 切换账号
     **/
    @JavascriptInterface
    public void changeUser() {
        LogUtil.d("logout调用logout");
        // Everything runs on the UI thread after the origin check; from a foreign origin the call
        // does nothing at all.
        SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isIndexOrigin(mWebView.getUrl())) {
                    return;
                }
                // Order: dismiss the dialog, flag the logout in the SDK, then run the logout with
                // the host activity's listener.
                dismiss();
                SDK.getInstance().setSdkLogoutFlag(true);
                mContext = null;
                Operater operater = new Operater();
                // The cast requires the SDK's activity to be a MainActivity; any other activity
                // type throws ClassCastException here.
                operater.setListener(((MainActivity) SDK.getInstance().getActivity()).getListener());
                operater.doLogout();
            }
        });
    }

    /**
     * 打开年卡购买页
     **/
    @JavascriptInterface
    public void bugCard() {
        SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isIndexOrigin(mWebView.getUrl())) {
                    return;
                }
                // Opens the card purchase dialog; on success the page is told to refresh its coin
                // balance, and on failure nothing happens.
                ShowBuyCardDialog showBuyCardDialog = new ShowBuyCardDialog();
                showBuyCardDialog.showDialog(SDK.getInstance().getActivity(), new SdkCallback() {
                    @Override
                    public void onSuccess() {
                        mWebView.evaluateJavascript("javascript:window.H5_7CWAN_WEBVIEW.updatePfCoin()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String data) {
                                LogUtil.d("pay-year-card-onReceiveValue:setRoleInfo:onReceiveValue value=" + data);
                            }
                        });
                    }

                    @Override
                    public void onFail() {

                    }
                });
            }
        });

    }

    /**
     * Applies the settings and installs the client; the client keeps the passed settings so it can
     * unblock images later, so this must run on the WebView's own settings.
     */
    public void buildWebSettings(final WebSettings webSetting) {
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setSupportZoom(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        // Serves cached content when present, even if stale, and goes to the network only on a
        // cache miss.
        webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSetting.setMediaPlaybackRequiresUserGesture(false);
        webSetting.setUseWideViewPort(true);
        webSetting.setBuiltInZoomControls(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSetting.setAllowContentAccess(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSetting.setAllowFileAccessFromFileURLs(true);
        }
        webSetting.setAppCacheEnabled(true);
        // Automatic image loading is enabled only on KitKat and later; earlier releases keep it
        // off.
        webSetting.setLoadsImagesAutomatically(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets the WebView load each URL itself instead of handing it to
                // another app.
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // Rearms the one-time initData push for every navigation, including reloads.
                firstOpen = true;
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                // onPageFinished can fire more than once per load, so the pushes wait until
                // progress reports 100.
                if (mWebView.getProgress() == 100) {
                    // Role info is sent before openRedBagPage inside one runnable, so the page has
                    // the role when the red-bag page opens. Without a role, neither call is made.
                    if (openRedBagPage) {
                        SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RoleParam roleParam = SDK.getInstance().getRoleParam();
                                if (roleParam == null) {
                                    LogUtil.d("window.H5_7CWAN_WEBVIEW.setRoleInfo请先进入游戏");
                                    return;
                                }
                                /*角色id*/
                                String roleId = roleParam.getRoleId();
                                /*角色名称*/
                                String roleName = roleParam.getRoleName();
                                /*角色等级*/
                                String roleLevel = roleParam.getRoleLevel();
                                /*服务器id*/
                                String serverId = roleParam.getServerId();
                                /*服务器名称*/
                                String serverName = roleParam.getServerName();
                                try {
                                    JSONObject dataJson = new JSONObject();
                                    dataJson.put("role_id", roleId);
                                    dataJson.put("role_name", roleName);
                                    dataJson.put("role_level", roleLevel);
                                    dataJson.put("server_id", serverId);
                                    dataJson.put("server_name", serverName);
                                    mWebView.evaluateJavascript("javascript:window.H5_7CWAN_WEBVIEW.setRoleInfo(" + dataJson.toString() + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            LogUtil.d("onReceiveValue:setRoleInfo:onReceiveValue value=" + value);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                mWebView.evaluateJavascript("javascript:window.H5_7CWAN_WEBVIEW.openRedBagPage()", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                        LogUtil.d("openRedBagPage:openRedBagPage:onReceiveValue value=" + value);
                                    }
                                });
                            }
                        });
                        // Cleared right after posting, on the calling thread, so later loads skip
                        // this branch even before the runnable has run.
                        openRedBagPage = false;
                    }
                    // Unlike the red-bag branch, this repeats on every completed load in "entry"
                    // mode.
                    if (mTime.equals("entry")) {
                        SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RoleParam roleParam = SDK.getInstance().getRoleParam();
                                if (roleParam == null) {
                                    LogUtil.d("window.H5_7CWAN_WEBVIEW.setRoleInfo请先进入游戏");
                                    return;
                                }
                                /**角色id*/
                                String roleId = roleParam.getRoleId();
                                /**角色名称*/
                                String roleName = roleParam.getRoleName();
                                /**角色等级*/
                                String roleLevel = roleParam.getRoleLevel();
                                /**服务器id*/
                                String serverId = roleParam.getServerId();
                                /**服务器名称*/
                                String serverName = roleParam.getServerName();
                                try {
                                    JSONObject dataJson = new JSONObject();
                                    dataJson.put("role_id", roleId);
                                    dataJson.put("role_name", roleName);
                                    dataJson.put("role_level", roleLevel);
                                    dataJson.put("server_id", serverId);
                                    dataJson.put("server_name", serverName);
                                    mWebView.evaluateJavascript("javascript:window.H5_7CWAN_WEBVIEW.setRoleInfo(" + dataJson.toString() + ")", new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            LogUtil.d("onReceiveValue:entry:setRoleInfo:onReceiveValue value=" + value);
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // First completed load of this navigation: hide the "tips" view, allow images
                    // and send the full init payload.
                    if (firstOpen) {
                        firstOpen = false;
                        // mContext must still be set here; changeUser sets it to null.
                        View view = findViewById(ResourcesUtil.getViewId(mContext, "tips"));
                        view.setVisibility(View.GONE);
                        webSetting.setBlockNetworkImage(false);
                        try {
                            UserInfo userInfo = SDK.getInstance().getUserInfo();
                            // uid and user_id both come from getUserId, so the page receives the
                            // same value under both keys.
                            String uid = userInfo.getUserId();
                            String userId = userInfo.getUserId();
                            String username = userInfo.getUserName();
                            String token = userInfo.getSdkToken();
                            String idno = userInfo.getIdNo();
                            String phone = userInfo.getPhone();
                            String truename = userInfo.getTrueName();
                            String platcoin = userInfo.getPlatcoin();
                            // Values come from the SDK config, except ad_code, which comes from
                            // the channel config.
                            String partnerId = SdkManager.readSdkConfig("partner_id");
                            String gameId = SdkManager.readSdkConfig("game_id");
                            String gamePkg = SdkManager.readSdkConfig("game_pkg");
                            String adCode = SdkManager.readChannelConfig("ad_code");
                            String openRedPack = SdkManager.readSdkConfig("open_redpack");
                            String openPfCoin = SdkManager.readSdkConfig("open_pfcoin");
                            String openIdCheck = SdkManager.readSdkConfig("open_idcheck");
                            String serviceQQ = SdkManager.readSdkConfig("service_qq");
                            String serviceTime = SdkManager.readSdkConfig("service_time");
                            // Combines the profile, possibly already refreshed by refreshUserInfo,
                            // with config flags, e.g.
                            // initData({"uid":"42","user_id":"42","username":"u",...}).
                            JSONObject dataJson = new JSONObject();
                            dataJson.put("uid", uid);
                            dataJson.put("user_id", userId);
                            dataJson.put("username", username);
                            dataJson.put("sdk_token", token);
                            dataJson.put("idno", idno);
                            dataJson.put("phone", phone);
                            dataJson.put("partner_id", partnerId);
                            dataJson.put("game_id", gameId);
                            dataJson.put("game_pkg", gamePkg);
                            dataJson.put("ad_code", adCode);
                            dataJson.put("truename", truename);
                            dataJson.put("platcoin", platcoin);
                            dataJson.put("service_qq", serviceQQ);
                            dataJson.put("service_time", serviceTime);
                            dataJson.put("open_redpack", openRedPack);
                            dataJson.put("open_pfcoin", openPfCoin);
                            dataJson.put("open_idcheck", openIdCheck);
                            LogUtil.d("initDataJson: user_id=" + userId);
                            SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The origin is checked again on the UI thread, because the
                                    // page may have navigated between building the payload and
                                    // posting it.
                                    if (!isIndexOrigin(mWebView.getUrl())) {
                                        return;
                                    }
                                    String initJs = "javascript:window.H5_7CWAN_WEBVIEW.initData(" + dataJson.toString() + ")";
                                    mWebView.evaluateJavascript(initJs, new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {
                                            LogUtil.d("onReceiveValue:initData:onReceiveValue value=" + value);
                                        }
                                    });
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            Toast.makeText(SDK.getInstance().getActivity(), "数据加载中，请稍后再点击", Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        mWebView.setWebViewClient(webViewClient);
    }

    /**
     * Compares only scheme and authority, so path, query and fragment are ignored. A page on the
     * same host and port under another path passes; the same host over another scheme or port
     * fails. An empty URL or an unset index always fails.
     */
    private boolean isIndexOrigin(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(FLOATBALLINDEX)) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri index = Uri.parse(FLOATBALLINDEX);
        return TextUtils.equals(page.getScheme(), index.getScheme())
                && TextUtils.equals(page.getAuthority(), index.getAuthority());
    }

    /**
     * Adapts an SdkCallback to the dialog's dismiss listener; every dismissal, including the one
     * in changeUser, calls onSuccess.
     */
    public void setOnDismissListener(final SdkCallback listener) {
        setOnDismissListener(dialog -> listener.onSuccess());
    }
}
