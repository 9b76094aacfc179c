/*
 * The builder's constructor takes the address, bottom bar and orientation, and its chained setters
 * add the optional buttons and listener. build copies all of these into a bean whose fields are
 * final. The web view kind is the exception: it stays mutable on the bean and is not part of the
 * builder.
 */
package com.dh.platform.channel.tools;

/**
 * What DHWebviewDialog shows: the address, the bottom bar and its buttons, the orientation of the
 * page, the web view kind, and who hears the page's results. Built with ShowWebviewBeanBuilder.
 */
public class ShowWebViewBean {

	private final String url;
	private final boolean needBottomBar;
	private final boolean isLandscape;
	private final boolean showBackForwardBtn;
	private final boolean showRefreshBtn;
	private final MessageListener listener;
	/**
	 * Neither final nor copied from the builder. It is false until setUseX5webview is called on
	 * the built bean.
	 */
	private boolean useX5webview;

	private ShowWebViewBean(ShowWebviewBeanBuilder builder) {
		url = builder.url;
		needBottomBar = builder.needBottomBar;
		isLandscape = builder.isLandscape;
		showBackForwardBtn = builder.showBackForwardBtn;
		showRefreshBtn = builder.showRefreshBtn;
		listener = builder.listener;
	}

	public String getUrl() {
		return url;
	}

	public boolean isNeedBottomBar() {
		return needBottomBar;
	}

	public boolean isLandscape() {
		return isLandscape;
	}

	public boolean isShowBackForwardBtn() {
		return showBackForwardBtn;
	}

	public boolean isShowRefreshBtn() {
		return showRefreshBtn;
	}

	/** Hears the page's results (CDLAndroid.exec("result", {code, msg})); may be null. */
	public MessageListener getListener() {
		return listener;
	}

	public boolean isUseX5webview() {
		return useX5webview;
	}

	public void setUseX5webview(boolean useX5webview) {
		this.useX5webview = useX5webview;
	}

	public static class ShowWebviewBeanBuilder {

		private final String url;
		private final boolean needBottomBar;
		private final boolean isLandscape;
		/**
		 * These default to false, and the listener to null, when their setters are never called
		 * before build.
		 */
		private boolean showBackForwardBtn;
		private boolean showRefreshBtn;
		private MessageListener listener;

		public ShowWebviewBeanBuilder(String url, boolean needBottomBar, boolean isLandscape) {
			this.url = url;
			this.needBottomBar = needBottomBar;
			this.isLandscape = isLandscape;
		}

		public ShowWebviewBeanBuilder showBackFowardBtn(boolean show) {
			showBackForwardBtn = show;
			return this;
		}

		public ShowWebviewBeanBuilder showRrefreshBtn(boolean show) {
			showRefreshBtn = show;
			return this;
		}

		public ShowWebviewBeanBuilder setListener(MessageListener listener) {
			this.listener = listener;
			return this;
		}

		/**
		 * Each call makes a new bean from the builder's current values. Setter calls made
		 * afterwards do not change beans built earlier, because the fields were copied.
		 */
		public ShowWebViewBean build() {
			return new ShowWebViewBean(this);
		}
	}
}
