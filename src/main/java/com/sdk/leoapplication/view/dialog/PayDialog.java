/*
 * Shows a payment dialog that, on creation, asks the server for an order id and a list of pay
 * channels, fills a ListView with those channels and, when the pay row is tapped, builds a pay URL
 * for the chosen channel and loads it in an embedded WebView. The WebView client hands non-http
 * URLs to other apps and gives the Alipay PayTask the first chance at http pages. It also closes
 * the dialog about one second after a page finishes loading. When the page calls backGame through
 * the JavaScript bridge, a Handler loop polls the order status every second until a paid status
 * arrives or three unpaid answers are counted. payType, payName and payChannels are shared by the
 * adapter, the list click handler and executePay, and the dialog registers with EventBus in
 * onCreate and unregisters in dismis, which the code's close paths call.
 */
package com.sdk.leoapplication.view.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.sdk.leoapplication.ConstantUtil;
import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.PaymentFinishMessage;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.net.Http;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.model.userbean.PayParam;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.NetImageView;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.sdk.leoapplication.util.ShowRedPacketIcon;
import com.sdk.leoapplication.util.ToastUtil;
import com.sdk.leoapplication.view.floatball.PayLoadingDialog;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 充值界面
 */

public class PayDialog extends Dialog implements View.OnClickListener{
    //未支付时剩余的检查次数
    private int checkNum = 3;
    //定时
    private Runnable runnable;
    /**
     * Non-null only while polling runs; startChecking uses it as its guard, and stopChecking
     * clears it.
     */
    private Handler handler;
    /**
     * Created by startChecking and dismissed by check once polling ends, whether the order was
     * paid or not.
     */
    private PayLoadingDialog payLoadingDialog;
    private Context mContext;
    /**
     * Pay value of the selected channel. It stays null until the adapter draws row 0, which then
     * becomes the default, and the list click handler updates it.
     */
    private String payType;
    /**
     * Display name of the selected channel; executePay receives it and maps it back to a pay value
     * by name.
     */
    private String payName;
    private WebView mWebView;
    //接口返回的第三方支付类型
    private JSONArray payChannels;
    private SdkCallback mSdkCallback;
    /**
     * Created on the first finished page and reused for later ones, so a chain of redirects does
     * not build a new timer each time.
     */
    private CountDownTimer countDownTimer;

    private final WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }
        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            //页面加载完成一秒后关闭弹框
            if (countDownTimer == null){
                countDownTimer = new CountDownTimer(1000,1000) {
                    @Override
                    public void onTick(long l) {

                    }
                    @Override
                    public void onFinish() {
                        dismis();
                    }
                };
            }
            countDownTimer.start();
        }
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            if (!url.startsWith("http") && !url.startsWith("https")) {
                try {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }catch (Exception e){
                    //没有安装微信的提示
                    if (url.startsWith("weixin")) {
                        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
                        toast.setText("请先安装微信");
                        toast.show();
                    }
                }
                // Returning true keeps the WebView from trying to load the app scheme itself.
                return true;
            }
            // PayTask is built on the SDK's current activity. payInterceptorWithUrl reports
            // whether it took over the URL and delivers its outcome through H5PayCallback.
            final PayTask task = new PayTask(SDK.getInstance().getActivity());
            boolean isInterceptor = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                @Override
                public void onPayResult(H5PayResultModel h5PayResultModel) {
                    // Result code 6001 sends result 13 and closes the dialog. The return URL below
                    // is still loaded afterwards if one is present.
                    if (h5PayResultModel.getResultCode().equals("6001")){
                        //支付取消也要返回数据
                        SDK.getInstance().sendResult(13,new JSONObject());
                        dismis();
                    }
                    final String url = h5PayResultModel.getReturnUrl();
                    if(!TextUtils.isEmpty(url)) {
                        // The return URL is loaded through runOnUiThread because the WebView must
                        // be driven from the UI thread and this callback comes from the pay
                        // library.
                        SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                view.loadUrl(url);
                            }
                        });
                    }
                }
            });
            // Pages the PayTask does not intercept load in this WebView. Returning true tells the
            // WebView that the URL was handled here.
            if(!isInterceptor) {
                view.loadUrl(url);
            }
            return true;
        }
    };
    /**
     * Backs the channel ListView with payChannels. getCount reads its length, so setAdapter must
     * only be called after requestOrderId has stored the array, and the code keeps that order.
     */
    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return payChannels.length();
        }

        @Override
        public Object getItem(int i) {
            return payChannels.optJSONObject(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater=LayoutInflater.from(SDK.getInstance().getActivity());
            // Each call inflates a fresh row and ignores the recycled view, so a row's checked
            // state comes only from payType.
            view =inflater.inflate(ResourcesUtil.getLayoutId(SDK.getInstance().getActivity(), "pay_channel_list_item"),null);
            JSONObject item = (JSONObject) getItem(i);

            TextView tvTitle=view.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "tv_desc"));

            tvTitle.setText(item.optString("name"));

            NetImageView imageView = view.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(),"imageView"));
            imageView.setImageUrl(item.optString("ico_url"));
            boolean flag = false;
            //设置默认选中支付方式
            if ( payType == null && i == 0){
                payType = item.optString("pay");
                payName = item.optString("name");
                flag = true;
            }else if (payType != null && item.optString("pay").equals(payType)){
                flag = true;
            }

            if (flag){
                RadioButton radioButton = view.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(),"radio"));

                radioButton.setChecked(true);
            }

            return view;
        }
    };

    /**
     * The theme is a style resource id. mContext is kept for resource lookups and toasts.
     */
    public PayDialog(Context context,int theme) {
        super(context, theme);
        mContext = context;
    }
    /**
     * Resolves the pay_dialog style by name. The callback stored here is called by check() on a
     * confirmed payment, so this constructor is the one that path needs.
     */
    public PayDialog(Context context, SdkCallback sdkCallback) {
        this(context, ResourcesUtil.getStyleId(context,"pay_dialog"));
        this.mSdkCallback = sdkCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up by name through ResourcesUtil, so the dialog_pay layout must define
        // iv_exit, ll_pay, tbs_container and the ids that requestOrderId's response handler uses.
        setContentView(ResourcesUtil.getLayoutId(mContext,"dialog_pay"));
        ImageView exit = findViewById(ResourcesUtil.getViewId(mContext,"iv_exit"));
        exit.setOnClickListener(this);

        //获取订单和支付方式
        requestOrderId();
        //初始化webView
        initWebView();

        // requestOrderId is asynchronous, so this row can be tapped before any channels are
        // loaded.
        View ll_pay = findViewById(ResourcesUtil.getViewId(mContext,"ll_pay"));
        ll_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // payType stays empty until the adapter draws a row or the user taps one, so
                // tapping before the order response arrives shows this toast.
                if (TextUtils.isEmpty(payType)){
                    Toast toast = Toast.makeText(mContext, null, Toast.LENGTH_SHORT);
                    toast.setText("请选择支付方式");
                    toast.show();
                    return;
                }
                executePay(payName);
            }
        });
        
        //注册接收支付订单
        EventBus.getDefault().register(this);
    }

    /**
     * Starts the one-second status poll once the page calls backGame. The handler check makes
     * repeated calls do nothing while a poll runs. The runnable reposts itself after each check,
     * so it runs until stopChecking removes it.
     */
    private void startChecking() {
        if (handler != null){
            return;
        }
        payLoadingDialog = new PayLoadingDialog();
        payLoadingDialog.showDialog(SDK.getInstance().getActivity());
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                check();
                //循环
                handler.postDelayed(this,1000);
            }
        };
        handler.postDelayed(runnable,1000);
    }

    /**
     * 初始化WebView
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(){
        // Must run after setContentView, because the WebView comes from the dialog layout.
        mWebView = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(),"tbs_container"));
        WebSettings settings = mWebView.getSettings();
        //开启JavaScript支持
        settings.setJavaScriptEnabled(true);
        //支持缩放
        settings.setSupportZoom(true);
        //不显示缩放工具
        settings.setBuiltInZoomControls(false);
        //支持多窗口
        settings.setSupportMultipleWindows(true);
        //DOM Storage
        settings.setDomStorageEnabled(true);
        //支持地理定位
        settings.setGeolocationEnabled(true);
        //设置缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //适应内容大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //设置媒体资源可自动播放
        settings.setMediaPlaybackRequiresUserGesture(false);
        //设置JS选项卡可以自动打开
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置WebView加载页面宽度
        settings.setUseWideViewPort(true);
        //不保存密码
        settings.setSavePassword(false);
        //设置WebView访问，File资源
        settings.setAllowFileAccess(true);

        //设置WebView缓存资源
        settings.setAppCacheEnabled(true);

        // Page scripts can call androidPayJSPlug.backGame() to start order polling.
        mWebView.addJavascriptInterface(new JSBridge(),"androidPayJSPlug");
        mWebView.setWebViewClient(webViewClient);
        mWebView.setWebChromeClient(new WebChromeClient());
    }

    /**
     * JS调用接口JSBridge
     */
    private class JSBridge{
        /**
         * Called from page JavaScript. In this code it is the only caller of startChecking.
         */
        @JavascriptInterface
        public void backGame(){
            //开启检测定时
            startChecking();
        }
    }


    @Override
    public void onClick(View view){
        // Only the exit icon uses this listener. Closing sends result 13 with an empty JSON object
        // before dismissing.
        if (view.getId() == ResourcesUtil.getViewId(SDK.getInstance().getApplication(),"iv_exit")){
            SDK.getInstance().sendResult(13,new JSONObject());
            dismis();
        }
    }

    /**
     * Delivered on an EventBus background thread. Only a message whose status is true closes the
     * dialog. The subscription exists only between onCreate and dismis.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void receivePaymentFinish(PaymentFinishMessage paymentFinishMessage) {
        if (paymentFinishMessage.isStatus()) {
            dismis();
        }
    }

    /**
     * Finds the pay value by scanning payChannels for an entry with the same name. If several
     * entries share the name, the last one wins. An unknown name leaves type empty, and the else
     * branch shows the toast.
     */
    public void executePay(String channelName){
        String type = "";
        for (int i = 0;i < payChannels.length();i++){
            JSONObject object = payChannels.optJSONObject(i);
            String name = object.optString("name");
            if ( !TextUtils.isEmpty(name) && name.equals(channelName)){
                type = object.optString("pay");
            }
        }
        // requestOrderId stores the order id in the shared PayParam, so this is empty until its
        // response has arrived.
        String orderId = SDK.getInstance().getPayParam().getOrderID();
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(orderId)){
            // Example: order_id A1 and channel value x are added as order_id and pay_channel
            // parameters to SDK_PAY_URL through Http's builder.
            final String mUrl = Http.url(ConstantUtil.SDK_PAY_URL)
                    .param("order_id", orderId)
                    .param("pay_channel", type)
                    .buildUrl();
            LogUtil.d("urlBuild:"+mUrl);

            // For the platform-coin channel the URL is also fetched on a worker thread. A state of
            // 0 or 1 shows the server message and closes the dialog. The WebView below loads the
            // same URL in every case.
            if (channelName.equals("平台币支付")){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpClient okHttpClient = new OkHttpClient();
                        //设置访问地址
                        Request request = new Request.Builder()
                                .url(mUrl)
                                .build();
                        //尝试执行
                        try{
                            // execute() blocks, which is why this runs on its own thread. IO and
                            // JSON errors are only printed, and the dialog stays open.
                            String response = okHttpClient.newCall(request).execute().body().string();

                            if (TextUtils.isEmpty(response) || request == null){
                                return;
                            }
                            JSONObject result = new JSONObject(response);
                            String state = result.optString("state");
                            String msg = result.optString("message");
                            String data = result.optString("data");

                            if (TextUtils.isEmpty(response) || request == null){
                                return;
                            }
                            if (state.equals("0")){
                                toast.setText(msg);
                                toast.show();
                                dismis();
                            }else if (state.equals("1")){
                                toast.setText(msg);
                                toast.show();
                                dismis();
                            }
                        }catch (IOException e){
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
            // Every valid selection loads the pay URL here. When that page finishes, the
            // one-second timer in onPageFinished closes the dialog.
            mWebView.loadUrl(mUrl);
        }else{
            toast.setText("请选择支付方式");
            toast.show();
        }
    }
    //获取orderId
    public void requestOrderId(){
        // Created up front on the application context so every branch below can reuse it.
        Toast toast = Toast.makeText(SDK.getInstance().getApplication(), null, Toast.LENGTH_SHORT);
        PayParam payParam = SDK.getInstance().getPayParam();
        UserInfo info = SDK.getInstance().getUserInfo();
        // Without a logged-in user no request is made. Result 11 is sent, and the dialog stays
        // open with no channel list.
        if (info == null){
            toast.setText("请先登录再进行充值");
            toast.show();
            SDK.getInstance().sendResult(11,new JSONObject());
            return;
        }
        SdkManager manager = SdkManager.getInstance();
        // Sends the order fields from the shared PayParam plus SdkManager's common parameters. On
        // Android, Retrofit delivers onResponse on the main thread, and the view updates below
        // rely on that.
        RetrofitClient.getInstance().create(Apis.class).requestOrderId(info.getUserId(),
                String.valueOf(payParam.getPartner_out()),
                String.valueOf(payParam.getIs_pay()),
                payParam.getProductId(),
                payParam.getProductName(),
                payParam.getProductDesc(),
                String.valueOf(payParam.getPrice()),
                payParam.getRoleId(),
                payParam.getRoleName(),
                payParam.getCpBill(),
                payParam.getExtension(),
                payParam.getServerId(),
                payParam.getServerName(),
                manager.getPublicParams()
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // A null body, as Retrofit gives for an error status, returns silently and sends
                // no result.
                if (body == null) return;
                try {
                    String string = body.string();
                    JSONObject result = new JSONObject(string);
                    String state = result.optString("state");
                    if (TextUtils.isEmpty(state)) {
                        return;
                    }
                    if (state.equals("1")) {
                        //获取平台币余额
                        JSONObject data = result.optJSONObject("data");
                        if (data != null){
                            String platcoin = data.optString("platcoin");
                            //是否隐藏平台币按钮
                            LinearLayout ll = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(),"platcoin"));
                            // The platform-coin row shows only when open_pfcoin is exactly "1",
                            // the balance is not empty, "0" or the text "null", and the product id
                            // is not 999999. Otherwise the row is hidden. Example: platcoin "12.5"
                            // shows "12.5元".
                            String open_pfcoin = SdkManager.readSdkConfig("open_pfcoin");
                            if (open_pfcoin.equals("1")) {
                                if (!platcoin.equals("null") && !platcoin.equals("") && !platcoin.equals("0")
                                        && !payParam.getProductId().equals("999999")) {
                                    //设置平台币余额
                                    TextView tv_balance = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "tv_balance"));
                                    tv_balance.setText(platcoin + "元");
                                }else{
                                    ll.setVisibility(View.GONE);
                                }
                            }else {
                                ll.setVisibility(View.GONE);
                            }
                            //产生的订单id
                            String orderId = data.optString("orderId");
                            payParam.setOrderID(orderId);
                            // Must be set before setAdapter below, because the adapter reads the
                            // array's length.
                            payChannels = data.optJSONArray("payChannel");
                            PayParam param = SDK.getInstance().getPayParam();

                            TextView tv_role_name = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(),"tv_role_name"));
                            tv_role_name.setText(SDK.getInstance().getUserInfo().getUserName());

                            TextView tv_money = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(),"tv_money"));
                            tv_money.setText(param.getPrice()+"元");

                            TextView tv_price = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(),"tv_price"));
                            tv_price.setText("立即充值"+param.getPrice()+"元");

                            ListView listView = findViewById(ResourcesUtil.getViewId(SDK.getInstance().getActivity(),"listView"));
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    int rbId = ResourcesUtil.getViewId(SDK.getInstance().getActivity(), "radio");
                                    for (int j = 0 ; j < adapterView.getChildCount();j++){
                                        ((RadioButton) adapterView.getChildAt(j).findViewById(rbId)).setChecked(i == j);
                                    }
                                    //获取支付方式
                                    JSONObject object = (JSONObject)adapterView.getAdapter().getItem(i);
                                    // Stores the selection so that executePay and later row
                                    // redraws see it.
                                    payType = object.optString("pay");
                                    payName = object.optString("name");
                                }
                            });
                            listView.setAdapter(adapter);
                        }
                    } else {
                        // Any state other than "1" shows the server message, if there is one, and
                        // sends result 11. onFailure also sends 11, but without a toast.
                        String message = result.optString("message");
                        if (message != null && !TextUtils.isEmpty(message)){
                            toast.setText(message);
                            toast.show();
                        }
                        SDK.getInstance().sendResult(11,new JSONObject());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                SDK.getInstance().sendResult(11,new JSONObject());
                LogUtil.d("onResponse,onFailure"+t.toString());
            }
        });
    }

    /**
     * Removes the pending poll and clears handler and runnable, so the guard in startChecking no
     * longer blocks. It then closes the dialog.
     */
    private void stopChecking(){
        if (handler != null && runnable != null){
            handler.removeCallbacks(runnable);
        }
        handler = null;
        runnable = null;

        dismis();
    }
    /**
     * Returns without a request while the SDK's background flag is set. The one-second timer keeps
     * running, so checking resumes on a later tick.
     */
    private void check(){
        // 后台的状态，停止充值检测
        if (SDK.getInstance().getIsBackGround()) {
            return;
        }
        SdkManager manager = SdkManager.getInstance();
        RetrofitClient.getInstance().create(Apis.class).checkOrderId(
                SDK.getInstance().getPayParam().getOrderID(),
                manager.getPublicParams()
        ).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();

                if (body == null) return;
                try {
                    String string = body.string();

                    JSONObject result = new JSONObject(string);
                    String state = result.optString("state");
                    LogUtil.d("check:"+result.toString());
                    if (TextUtils.isEmpty(state)) {
                        return;
                    }
                    // Only the first entry's status is read. Status 0 counts as unpaid, and any
                    // other value counts as paid.
                    if (state.equals("1")) {
                        //成功
                        JSONArray list = result.optJSONArray("data");
                        if (list != null && list.length() > 0){
                            try {
                                JSONObject object = list.getJSONObject(0);
                                int payStatus = object.optInt("status");
                                //尚未支付
                                if (payStatus == 0) {
                                    //多次未查到成功支付状态后退出监听
                                    checkNum--;
                                    // checkNum starts at 3, so the third unpaid answer ends
                                    // polling. Example: answers 0, 0, 0 bring it to 2, 1, then 0,
                                    // which sends result 11 and stops polling. Before that,
                                    // check() is called again at once, on top of the one-second
                                    // timer.
                                    if (checkNum == 0) {
                                        //重置发送出failure
                                        SDK.getInstance().sendResult(11,new JSONObject());
                                        stopChecking();
                                        Toast.makeText(SDK.getInstance().getApplication(),"支付未完成",Toast.LENGTH_SHORT).show();
                                        payLoadingDialog.dismiss();
                                        return;
                                    }
                                    check();
                                } else{
                                    //支付成功
                                    PayParam param = SDK.getInstance().getPayParam();
                                    SDK.getInstance().sendPaySuccess(param);
                                    stopChecking();
                                    SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.showToast("支付成功");
                                        }
                                    });
                                    mSdkCallback.onSuccess();
                                    payLoadingDialog.dismiss();
                                    //上报红包数据
                                    ShowRedPacketIcon.getInstance().uploadRedPacketTye("2");
                                    checkNum --;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Polling is not stopped here, so every later answer with another state
                        // sends result 11 again.
                        String message = result.optString("message");
                        if (!TextUtils.isEmpty(message) && message != null){
                            LogUtil.d("payFail"+message);
                        }
                        SDK.getInstance().sendResult(11,new JSONObject());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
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
     * Pairs with the register in onCreate, so a closed dialog stops receiving
     * PaymentFinishMessage.
     */
    public void dismis() {
        EventBus.getDefault().unregister(this);
        dismiss();
    }
}
