package com.dh.framework.callback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Answer of a DHHttpUtils request, delivered on the main thread: onStart, then onSuccess with the
 * body or onFailure. With a context (and showProgress, the default) a progress dialog shows while
 * the request runs; subclasses call super to keep it.
 */
public abstract class DHHttpCallBack<T> {

	private final Context context;
	private final boolean showProgress;
	private ProgressDialog progress;

	public DHHttpCallBack() {
		this(null, false);
	}

	public DHHttpCallBack(Context context) {
		this(context, true);
	}

	public DHHttpCallBack(Context context, boolean showProgress) {
		this.context = context;
		this.showProgress = showProgress;
	}

	public void onStart() {
		if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
			progress = ProgressDialog.show(context, null, "加载中...", true, false);
		}
	}

	public void onSuccess(T t) {
		dismissProgress();
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
		dismissProgress();
	}

	private void dismissProgress() {
		if (progress != null && progress.isShowing()) {
			try {
				progress.dismiss();
			} catch (RuntimeException e) {
				// the activity is gone
			}
		}
		progress = null;
	}
}
