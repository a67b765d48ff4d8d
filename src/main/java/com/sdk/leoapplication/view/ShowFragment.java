/*
 * Shows contact details, each read by its own key from SdkManager.readSdkConfig and prefixed with
 * a fixed label. Tapping the return view posts a SwitchFragmentMessage with "login" on EventBus,
 * and whichever subscriber receives that event performs the actual switch.
 */
package com.sdk.leoapplication.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sdk.leoapplication.R;
import com.sdk.leoapplication.SdkManager;
import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * 客服信息页，内容来自激活接口保存的配置
 */
public class ShowFragment extends Fragment implements View.OnClickListener {

    public static ShowFragment newInstance() {
        return new ShowFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to container itself;
        // the texts below are filled once and are not refreshed until the view is recreated.
        View view = inflater.inflate(R.layout.fragment_show, container, false);

        ((TextView) view.findViewById(R.id.show_qq)).setText("客服QQ：" + SdkManager.readSdkConfig("service_qq"));
        ((TextView) view.findViewById(R.id.show_kf)).setText("在线客服：" + SdkManager.readSdkConfig("service_kf"));
        ((TextView) view.findViewById(R.id.show_gzh)).setText("微信公众号：" + SdkManager.readSdkConfig("service_gzh"));
        ((TextView) view.findViewById(R.id.show_phone)).setText("客服电话：" + SdkManager.readSdkConfig("service_phone"));
        ((TextView) view.findViewById(R.id.show_time)).setText("服务时间：" + SdkManager.readSdkConfig("service_time"));
        ((TextView) view.findViewById(R.id.show_email)).setText("客服邮箱：" + SdkManager.readSdkConfig("service_email"));
        ((TextView) view.findViewById(R.id.show_group)).setText("玩家群：" + SdkManager.readSdkConfig("game_group_name"));

        TextView returnLogin = view.findViewById(R.id.show_return_login);
        returnLogin.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Other ids are ignored, so if more views are registered without a branch here, taps on
        // them do nothing.
        if (v.getId() == R.id.show_return_login) {
            // Posted to the default bus; if no subscriber is registered at that moment, the event
            // is dropped and nothing happens.
            EventBus.getDefault().post(new SwitchFragmentMessage("login"));
        }
    }
}
