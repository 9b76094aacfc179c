/*
 * Shows one protocol page, such as a privacy agreement, in its own screen. jumpToProtocol puts a
 * title and URL into the launch intent, and onCreate reads them back and hands them to
 * ProtocolWebFragment.newInstance. The system back key is ignored here, so the page leaves through
 * onFinish, which calls finish, or through onBackPress, which runs the default back handling.
 */
package com.dalvadex.login.ui.protocol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dh.logsdk.log.Log;
import com.dalvadex.common.base.BaseFragment;
import com.dalvadex.common.base.BaseTransparentActivity;

/**
 * 隐私协议等单独展示界面
 */

public class ProtocolWebActivity extends BaseTransparentActivity {



    private int pageType;
    private String pageUrl;
    private String pageTitle;



    /**
     * Uses the extra keys "title" and "url", which are the keys onCreate reads. Callers may pass
     * an empty name, as the quick login link handler does.
     */
    public static void jumpToProtocol(Context context,String protocolName,String protocolUrl){

        Intent intent = new Intent(context, ProtocolWebActivity.class);
        intent.putExtra("title", protocolName);
        intent.putExtra("url", protocolUrl);
        context.startActivity(intent);



    }

    @Override
    public void getFloatWindowScale(WindowScale windowScale) {
        // The window is given a ratio of 1 in both landscape and portrait, so turning the device
        // does not change its proportions.
        windowScale.landscapeWidthScale = 1; //横屏宽度比例
        windowScale.landscapeHeightScale = 1;//横屏高度比例

        windowScale.portraitWidthScale = 1;//竖屏度比例
        windowScale.portraitHeightScale = 1; //竖屏高度比例

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBackButton();//隐藏底座默认的返回键
        hideLogo();

        // If the intent or an extra is missing, the title and URL stay null and are passed to the
        // fragment as null.
        Intent intent = getIntent();
        if (intent != null) {
            intent.getIntExtra("type", -1);
            pageTitle = intent.getStringExtra("title");
            pageUrl = intent.getStringExtra("url");
        }
        // Runs after the fields are read, because the fragment gets its title and URL when it is
        // built.
        addProtocolFragment();
    }



    private void addProtocolFragment() {

        // Passes false as the second argument, whereas onAddFragment passes true for fragments
        // added later.
        addFragment(ProtocolWebFragment.newInstance(pageTitle, pageUrl), false);
    }



    public void onFinish() {
        this.finish();
    }

    @Override
    public void onFinish(boolean isCancel) {
        Log.d("onFinish");
        this.finish();
    }


    public void onAddFragment(BaseFragment fragment) {
        addFragment(fragment, true);
    }

    public void onBackPress() {
        // Calls super directly, which skips the empty override below, so this is the only route to
        // the default back behaviour while the hardware key is blocked.
        super.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // 屏蔽系统返回键
    }


    public void onReplaceFragment(BaseFragment fragment) {

    }

}
