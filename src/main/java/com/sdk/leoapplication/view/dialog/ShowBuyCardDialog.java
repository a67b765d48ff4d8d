/*
 * Shows a top-anchored purchase dialog for a yearly card and, when the pay button is tapped, hands
 * off to PayDialog. showDialog(Context, SdkCallback) first calls getVipCard, which builds a
 * PayParam from the current role, stores it in the SDK singleton and records in canBuy whether
 * that worked; it then inflates and shows the dialog. The pay click reads canBuy and mSdkCallback
 * only when tapped, so both must be set by then. getYearMessage separately sends the stored order
 * ID to the buyCard endpoint and only logs the reply.
 */
package com.sdk.leoapplication.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.leoapplication.SDK;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.callback.SdkCallback;
import com.sdk.leoapplication.model.remote.api.Apis;
import com.sdk.leoapplication.model.remote.request.RetrofitClient;
import com.sdk.leoapplication.model.userbean.PayParam;
import com.sdk.leoapplication.model.userbean.RoleParam;
import com.sdk.leoapplication.model.userbean.UserInfo;
import com.sdk.leoapplication.util.LogUtil;
import com.sdk.leoapplication.util.ResourcesUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowBuyCardDialog {

    private Dialog dialog;
    private Context mContext;
    private View inflate;
    private SdkCallback mSdkCallback;
    /**
     * True only after getVipCard built a PayParam without an exception; stays false, its default,
     * if getVipCard was never called or found no role.
     */
    private boolean canBuy;

    public void showDialog(Context context, final SdkCallback callback) {
        mContext = context;
        getVipCard();
        showDialog();
        // Stored after the dialog is shown; this still works because the pay button reads the
        // field only when clicked.
        mSdkCallback = callback;
    }

    /**
     * Builds the order for the card from the role held by SDK and publishes it with setPayParam,
     * so later steps read it from the singleton rather than from this object.
     */
    public void getVipCard() {
        RoleParam roleParam = SDK.getInstance().getRoleParam();
        // With no role it returns without touching canBuy or the stored PayParam, so both keep
        // whatever value they had.
        if (roleParam == null) {
            LogUtil.d("getVipCard请先进入游戏");
            return;
        }
        PayParam payParam = new PayParam();
        try {
            // The bill ID is a fixed prefix followed by the local time as 14 digits to the second,
            // so two calls within the same second produce the same ID.
            payParam.setCpBill("nianka" + new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()));
            payParam.setProductId("999999");
            payParam.setProductName("小豚年卡");
            payParam.setProductDesc("小豚年卡");
            payParam.setServerId(roleParam.getServerId());
            payParam.setServerName(roleParam.getServerName());
            payParam.setRoleId(roleParam.getRoleId());
            payParam.setRoleName(roleParam.getRoleName());
            // If the role level is a string that is not a whole number, this throws, and the catch
            // marks the purchase unavailable without storing any PayParam.
            payParam.setRoleLevel(Integer.valueOf(roleParam.getRoleLevel()));
            payParam.setPrice(Float.valueOf("0.01"));
            payParam.setExtension("");
        } catch (Exception e) {
            canBuy = false;
            return;
        }
        canBuy = true;
        SDK.getInstance().setPayParam(payParam);
    }

    /**
     * Sends the user's token, the order ID of the stored PayParam and the shared public parameters
     * to buyCard asynchronously; user info and a stored PayParam must already exist, as neither is
     * checked for null.
     */
    public void getYearMessage() {
        SdkManager sdkManager = SdkManager.getInstance();
        UserInfo userInfo = SDK.getInstance().getUserInfo();
        RetrofitClient.getInstance().create(Apis.class).buyCard(userInfo.getSdkToken(), SDK.getInstance().getPayParam().getOrderID(), sdkManager.getPublicParams()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody result = response.body();
                // An empty body, such as Retrofit gives for a non-success response, ends handling
                // with nothing logged.
                if (result == null) {
                    return;
                }
                try {
                    String resultStr = result.string();
                    JSONObject jsonObject = new JSONObject(resultStr);
                    String state = jsonObject.optString("state");
                    LogUtil.d("查询购买年卡情况:" + jsonObject.toString());
                    if (!TextUtils.isEmpty(state)) {
                        boolean isBuy = state.equals("1");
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
     * Clearing the field after dismissing makes any further call a no-op.
     */
    public void close() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public void showDialog() {
        // Layout, style and view IDs are looked up by name at runtime through ResourcesUtil rather
        // than through compile-time resource constants.
        inflate = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, "buy_card_dialog"), null);
        dialog = new Dialog(mContext, ResourcesUtil.getStyleId(mContext, "custom_dialog"));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(inflate);

        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // Anchors the window at the top of the screen, sized to its content.
        params.gravity = Gravity.TOP;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        win.setAttributes(params);
        dialog.create();
        dialog.show();

        TextView textView = inflate.findViewById(ResourcesUtil.getViewId(mContext, "iv_title2"));
        SpannableString s = new SpannableString("300元/年（限时一折）");
        // The strikethrough covers the whole price text, from index 0 to its length.
        s.setSpan(new StrikethroughSpan(), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(s);

        ImageView closeImg = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "iv_close"));
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        ImageView payImg = inflate.findViewById(ResourcesUtil.getViewId(SDK.getInstance().getApplication(), "iv_pay"));
        payImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored PayParam the click only shows a toast and leaves this dialog
                // open.
                if (!canBuy) {
                    Toast.makeText(SDK.getInstance().getActivity(), "请先进入游戏，再进行购买年卡", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Closes this dialog first, then opens PayDialog on the activity's UI thread,
                // passing on the callback given to showDialog.
                close();
                SDK.getInstance().getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new PayDialog(SDK.getInstance().getActivity(), mSdkCallback).show();
                    }
                });

            }
        });
    }

    /**
     * Must be called after showDialog and before close, since it uses dialog directly; the
     * callback fires on any dismissal, whether through close(), an outside touch or the back key.
     */
    public void setOnDismissListener(final SdkCallback callback) {
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callback.onSuccess();

            }
        });
    }
}
