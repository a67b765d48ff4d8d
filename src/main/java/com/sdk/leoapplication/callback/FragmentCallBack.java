/*
 * Single-method contract through which a page hands the current login and register fragments to
 * its host.
 */
package com.sdk.leoapplication.callback;

import androidx.fragment.app.Fragment;

/**
 * 由宿主 Activity 实现，页面把自己登记为当前的登录/注册页面
 */
public interface FragmentCallBack {

    void setSelectedFragment(Fragment loginFragment, Fragment registerFragment);
}
