package com.dalvadex.common.base;

import android.app.Activity;
import android.app.Fragment;

/**
 * A page shown inside a BaseTransparentActivity. mContext and mActivity are the host activity from
 * onAttach on; they are public because the page's listener classes read them from outside.
 */
public abstract class BaseFragment extends Fragment {

    public Activity mContext;
    public Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mActivity = activity;
    }

    /**
     * The host activity as the given callback type, or null when the host does not implement it.
     */
    public <T> T getActivityCallback(Class<T> callbackType) {
        Activity host = mContext != null ? mContext : getActivity();
        if (callbackType.isInstance(host)) {
            return callbackType.cast(host);
        }
        return null;
    }
}
