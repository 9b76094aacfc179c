package com.dh.platform.channel.wechat.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dh.platform.channel.wechat.DHPlatform2wechat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Where WeChat answers a pay (the app's &lt;package&gt;.wxapi.WXPayEntryActivity extends it): the
 * answer goes to DHPlatform2wechat, then the activity closes. An intent that is not WeChat's
 * closes it at once.
 */
public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!DHPlatform2wechat.getInstance().handleIntent(this, getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (!DHPlatform2wechat.getInstance().handleIntent(this, intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        DHPlatform2wechat.getInstance().onResp(resp);
        finish();
    }
}
