/*
 * Shows a welcome banner at the top of the screen with the player's name and avatar, in a window
 * that does not take focus and does not dim the screen. About two seconds after its view state is
 * restored, the banner dismisses itself and reports onShowComplete. The name and avatar URL are
 * kept in static fields: newInstance writes them, onCreate may replace them with the nickname and
 * head image stored by LoginManager, and onCreateView reads them to fill the text and load the
 * image through FinalBitmap. The countdown is built in onCreateView, started from
 * onViewStateRestored, and cancelled and dropped in onDestroyView.
 */
package com.dalvadex.login.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dh.logsdk.log.Log;
import com.dalvadex.common.base.BaseDialogFragment;
import com.dalvadex.login.account.LoginManager;
import com.dalvadex.pay.util.PayWebDialog;

import net.tsz.afinal.FinalBitmap;

public class WelcomeDialog extends BaseDialogFragment{

	private CountDownTimer countDownTimer;
	/**
	 * Guards the timer so that startCountDown and cancelCountDown each act only once per run; only
	 * those two synchronized methods change it.
	 */
	private boolean isCounting = false;
	private DialogCallBack callBack;
	private TextView welcomeText;
	private ImageView avatarView;
	/**
	 * Static, so every instance shares the last value written by newInstance or onCreate instead
	 * of keeping its own.
	 */
	private static String account = "";
	private static String iconUrl = "";
	public WelcomeDialog() {

	}

	/**
	 * Leaves the bundle empty, because the account and icon URL travel through the static fields
	 * and not through the arguments.
	 */
	public static WelcomeDialog newInstance(String account,String iconurl) {
		Bundle bundle = new Bundle();
		WelcomeDialog.account = account;
		WelcomeDialog.iconUrl = iconurl;
		WelcomeDialog dialog = new WelcomeDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		Window window = getDialog().getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();  
		//以下这几句是设置窗口所在位置 
		lp.gravity = Gravity.TOP;
		window.setAttributes(lp); 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		String nickname = LoginManager.getInstance().getNickname(mActivity);
		// A stored nickname wins only when it is non-empty and not the literal text "null"; for
		// example, a stored "null" keeps the account that was passed to newInstance.
		if(nickname.length() > 0&&!"null".equals(nickname))
        {
        	account = nickname;
        }
		String headImgUrl = LoginManager.getInstance().getHeadImgUrl(mActivity);
        // The head image URL follows the same rule, so the iconurl from newInstance is kept
        // whenever the stored value is empty or "null".
        if(headImgUrl.length() > 0&&!"null".equals(headImgUrl))
        {
        	iconUrl = headImgUrl;
        }
        Log.d("nickname:"+nickname);
		Log.d("headimgurl:"+iconUrl);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle bundle) {
		View view = inflater.inflate(PayWebDialog.getLayoutResId("dalvadex_dialog_welcome", mActivity), container, false);
		getDialog().setCanceledOnTouchOutside(false);//触摸dialog之外的地方，dialog不消失
		getDialog().setCancelable(false);
		//无边框无阴影
		Window window = getDialog().getWindow();
		if (window != null) {
			window.setBackgroundDrawableResource(android.R.color.transparent);
			window.setGravity(Gravity.TOP);

			WindowManager.LayoutParams params = window.getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			window.setAttributes(params);
			window.setDimAmount(0.0f);
		}
		
		//按照2000ms计时，1000ms执行 onTick操作
		countDownTimer = new CountDownTimer(2000, 1000) {
			public void onTick(long millisUntilFinished) {
				Log.v("onTick:  " + millisUntilFinished / 1000);
			}
			public void onFinish() {
				Log.v("onFinish");
				dismissDialog();
				if (callBack != null) {
                    callBack.onShowComplete();
                }
			}
		};
		
		avatarView = view.findViewById(PayWebDialog.getIdResId("dalvadex_iv_dialog_welcome", mActivity));
		welcomeText = view.findViewById(PayWebDialog.getIdResId("dalvadex_tv_dialog_welcome", mActivity));
		// The account name is followed by HTML spacing and a bold greeting, and Html.fromHtml
		// turns the markup into styled text.
		String str = account+"&nbsp&nbsp&nbsp&nbsp<b>欢迎回来!</b>";
		welcomeText.setText(Html.fromHtml(str));
		
		FinalBitmap fb =FinalBitmap.create(mActivity);
		Log.d("account:"+account+"|iconurl:"+iconUrl);
		// An empty icon URL skips the image load and leaves the avatar view untouched.
		if(iconUrl.length() > 0) {
			fb.display(avatarView, iconUrl);
		}
		return view;
	}

	/**
	 * Repeats the view binding that onCreateView performs, on a given view, and reads the same
	 * static account and icon URL.
	 */
	private void initViews(View view) {
		avatarView = view.findViewById(PayWebDialog.getIdResId("dalvadex_iv_dialog_welcome", mActivity));
		welcomeText = view.findViewById(PayWebDialog.getIdResId("dalvadex_tv_dialog_welcome", mActivity));
		String str = account+"&nbsp&nbsp&nbsp&nbsp<b>欢迎回来!</b>";
		welcomeText.setText(Html.fromHtml(str));
		
		FinalBitmap fb =FinalBitmap.create(mActivity);
		Log.d("account:"+account+"|iconurl:"+iconUrl);
		if(iconUrl.length() > 0) {
			fb.display(avatarView, iconUrl);
		}
	}
	

    /**
     * 视图状态恢复后，若已有显示的Activity则开始倒计时
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        Log.d("onViewStateRestored");
        super.onViewStateRestored(savedInstanceState);
        // Starts only when a showing activity is known; the isCounting guard inside startCountDown
        // keeps a second restore from restarting a timer that is already running.
        if (getShowActivity() != null) {
            startCountDown();
        }
    }
	
	/***
     * 开始倒计时
     */
    private synchronized void startCountDown() {
        Log.d("startCountDown");
        if (null != countDownTimer && !isCounting) {
            countDownTimer.start();
            isCounting = true;
        }
    }

    /**
     * 取消倒计时
     */
    private synchronized void cancelCountDown() {
        Log.d("cancelCountDown");
        if (null != countDownTimer && isCounting) {
            countDownTimer.cancel();
            isCounting = false;
        }
    }
    
    @Override
    public void onDestroyView() {
        // The timer is cancelled before super and nulled afterwards, so a pending onFinish cannot
        // dismiss or call back. startCountDown then does nothing until onCreateView builds a new
        // timer.
        cancelCountDown();
        super.onDestroyView();
        countDownTimer = null;
    }

    @Override
    public void showDialog(Activity showActivity, String tag) {
        super.showDialog(showActivity, tag);
    }

    public void setDialogCallBack(DialogCallBack dialogCallBack) {
        this.callBack = dialogCallBack;
    }

    public interface DialogCallBack {

        void onShowComplete();
    }
}
