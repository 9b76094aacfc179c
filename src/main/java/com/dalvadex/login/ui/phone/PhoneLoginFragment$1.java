/*
 * Opens the protocol web page for a tapped agreement link, passing the fragment's context, an
 * empty second argument and the link URL.
 */
package com.dalvadex.login.ui.phone;

import com.dalvadex.common.ui.widget.AgreementTextView;
import com.dalvadex.login.ui.protocol.ProtocolWebActivity;

class PhoneLoginFragment$1 implements AgreementTextView.OnLinkClickedleListener {
    private PhoneLoginFragment fragment;

    PhoneLoginFragment$1(PhoneLoginFragment fragment) {
        this.fragment=fragment;
    }

    @Override
    public void onLinkClicked(String url) {
        ProtocolWebActivity.jumpToProtocol(this.fragment.mContext, "", url);
    }
}
