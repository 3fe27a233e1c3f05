/*
 * Shows a fixed web page in an in-app WebView with JavaScript and DOM storage on, and a loading
 * dialog is visible until loading ends. Links open inside the same view, downloads are handed to
 * another app through a view intent, and the back key steps back through the WebView's history
 * before it leaves the screen.
 */
package com.rentavo.moment.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentavo.moment.R;
import com.rentavo.moment.view.LoadingDialog;

/**
 * 显示网页
 * **/
public class WebActivity extends AppCompatActivity {

	private WebView webView;
	public LoadingDialog loadingDialog;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_web);

		webView = (WebView) findViewById(R.id.webview);
		// showLoading passes this field to LoadingDialog, so it must be set before setupWebView
		// runs.
		context = this;
		setupWebView();
	}

	/**
	 * 设置网页
	 * **/
	private void setupWebView() {
		// The dialog is shown before loading. It is dismissed when a page finishes loading or on
		// the first in-page navigation.
		showLoading(true); // 显示加载窗口
		webView.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl("https://uas.caac.gov.cn");

		webView.setDownloadListener(new DownloadStarter());
		webView.setWebViewClient(new WebViewClient() {
			// Returning true after loading the URL here keeps the navigation inside this WebView
			// instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadingDialog.dismiss();
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * 显示加载框
	 * */
	public void showLoading(boolean canCancel) {
		loadingDialog = LoadingDialog.show(context, R.string.on_connections, canCancel, null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Frees the WebView's internal resources once the screen is gone.
			webView.destroy();
		}
	}

	/**
	 * 调用 远程下载
	 * */
	private class DownloadStarter implements DownloadListener {

		/**
		 * The URL is opened with ACTION_VIEW, so whichever app handles that URI performs the
		 * download.
		 */
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history; only when there is nothing to go back to does the
		// screen close by default.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
