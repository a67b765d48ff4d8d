/*
 * Full-screen dialog that shows one of two remote web pages in a com.tencent.smtt WebView: the
 * privacy page when built with the name "privacy", and the agreement page otherwise. onCreate
 * sizes the window, applies buildWebSettings, loads the page and wires the close control. A page
 * can close the dialog by calling agreePrivacy.yes() from JavaScript, and the SdkCallback overload
 * of setOnDismissListener turns every dismissal into onSuccess.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.util.ResourcesUtil;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class AuthDialog extends Dialog {

    private Context mContext;
    private WebView mWebView;

    /**
     * Chooses the page; only the two-argument constructor sets it, so the other two constructors
     * always load the agreement page.
     */
    private String mDialogName;

    public AuthDialog(Context context) {
        super(context);
        mContext = context;
    }

    public AuthDialog(Context context, String dialog) {
        super(context);
        mContext = context;
        mDialogName = dialog;
    }

    public AuthDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through ResourcesUtil at run time instead of
        // through R.
        setContentView(ResourcesUtil.getLayoutId(mContext, "privacy_dialog"));

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        //设置弹框属性
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        mWebView = findViewById(ResourcesUtil.getViewId(mContext, "privay_content"));
        buildWebSettings(mWebView.getSettings());

        // A null name or any other name falls through to the agreement page.
        if("privacy".equals(mDialogName)) {
            mWebView.loadUrl("https://static.sdk-host.example/pages/privacy.html");
        } else {
            mWebView.loadUrl("https://static.sdk-host.example/pages/agreement.html");
        }

        findViewById(ResourcesUtil.getViewId(mContext, "tv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Must run after mWebView has been assigned, because it attaches the JavaScript bridge and the
     * client to that field, not to the settings object passed in.
     */
    public void buildWebSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);// 支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        webSettings.setAllowFileAccess(true);// 设置可以访问文件
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setBuiltInZoomControls(true);// 设置内置的缩放控件
        webSettings.setSupportMultipleWindows(true); // 多窗口
        webSettings.setDomStorageEnabled(true);// 启用或禁用DOM缓存
        webSettings.setGeolocationEnabled(true);// 启用或禁用地理定位
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setMediaPlaybackRequiresUserGesture(false); // 媒体无需用户手势即可播放
        webSettings.setUseWideViewPort(true);// 关键点(自适应屏幕)
        webSettings.setSavePassword(false);
        webSettings.setAppCacheEnabled(true);
        // This second call replaces the true set above, so built-in zoom controls end up off while
        // zoom support stays on.
        webSettings.setBuiltInZoomControls(false);

        // Exposes an Agree object to page scripts under the name agreePrivacy.
        mWebView.addJavascriptInterface(new Agree(), "agreePrivacy");

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Link navigation inside the page is swallowed, so the page loaded in onCreate is the
            // only one ever shown.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 返回true，WebView不加载新的URL
                return true;
            }
        };
        mWebView.setWebViewClient(webViewClient);
    }

    /**
     * Any dismissal, whether from the close control, agreePrivacy.yes() or the back key, reports
     * onSuccess; the callback is never told about failure.
     */
    public void setOnDismissListener(SdkCallback callback) {
        setOnDismissListener((dialog) -> {
            callback.onSuccess();
        });
    }

    class Agree {
        @JavascriptInterface
        public void yes() {
            dismiss();
        }
    }



}
