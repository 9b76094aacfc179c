package com.dalvadex.login.common.listener;

import com.dalvadex.common.base.BaseFragment;

/**
 * What a login page asks of the activity that hosts it.
 */
public interface CallBackListener {
    void onFinish(boolean isCancel);

    void onReplaceFragment(BaseFragment fragment, boolean addToBackStack);

    void onAddFragment(BaseFragment fragment, boolean addToBackStack);

    void onBackPress();

    void onChangeView(int type);
}
