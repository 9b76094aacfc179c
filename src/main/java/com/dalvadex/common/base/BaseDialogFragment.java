package com.dalvadex.common.base;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.dh.logsdk.log.Log;

/**
 * A dialog of the account SDK without a title bar. It is shown over an activity with showDialog and
 * closed with dismissDialog; mActivity is the activity it is shown on.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public Activity mActivity;
    private Activity showActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * Shows the dialog over activity under tag. Nothing happens when the activity is gone or the
     * dialog is already shown.
     */
    public void showDialog(Activity activity, String tag) {
        if (activity == null || activity.isFinishing()) {
            Log.e("showDialog " + tag + ": no activity to show on");
            return;
        }
        if (isAdded()) {
            return;
        }
        mActivity = activity;
        showActivity = activity;
        FragmentManager manager = activity.getFragmentManager();
        try {
            show(manager, tag);
        } catch (IllegalStateException e) {
            // The activity has saved its state; the dialog is added anyway and is not restored.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }

    /**
     * Closes the dialog; does nothing when it is not shown.
     */
    public void dismissDialog() {
        if (getFragmentManager() == null) {
            return;
        }
        dismissAllowingStateLoss();
    }

    /**
     * The activity given to showDialog, or null before the dialog was shown.
     */
    public Activity getShowActivity() {
        return showActivity;
    }
}
