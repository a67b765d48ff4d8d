/*
 * Exposes yes() to WebView JavaScript, which posts a "login" SwitchFragmentMessage on EventBus.
 */
package com.sdk.leoapplication;

import android.webkit.JavascriptInterface;

import com.sdk.leoapplication.bean.event.SwitchFragmentMessage;

import org.greenrobot.eventbus.EventBus;

public class Agree {

	@JavascriptInterface
	public void yes()
	{
		EventBus.getDefault().post(new SwitchFragmentMessage("login"));
	}
}
