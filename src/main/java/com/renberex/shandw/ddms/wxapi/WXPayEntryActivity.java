/*
 * Adds nothing; every behavior comes from the inherited WXCallbackActivity class.
 */
package com.renberex.shandw.ddms.wxapi;

import com.dh.platform.channel.wechat.wxapi.WXCallbackActivity;

public class WXPayEntryActivity extends WXCallbackActivity {
}
