/*
 * Adds nothing; every behavior comes from the inherited WXCallbackWithUshareActivity class.
 */
package com.renberex.shandw.ddms.wxapi;

import com.dalvadex.login.channel.wechat.wxapi.WXCallbackWithUshareActivity;

public class WXEntryActivity extends WXCallbackWithUshareActivity {
}
