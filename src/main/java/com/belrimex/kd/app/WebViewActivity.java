/*
 * Shows either the about-us page or the registration agreement in a WebView, chosen by the integer
 * "type" extra, which defaults to about-us. setView picks the title and the URL, so it must run
 * before setWebView loads that URL.
 */
package com.belrimex.kd.app;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrimex.base.BaseActivity;

/**
  * <p>Title: WebViewActivity.java<／p>
  * <p>Description: 关于我们/用户协议<／p>
  */
public class WebViewActivity extends BaseActivity {
	private WebView webview;
	String url = "";
	int type = TYPE_ABOUTUS;
	public final static int TYPE_ABOUTUS = 0;
	public final static int TYPE_USERAGREEMENT = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		type = getIntent().getIntExtra("type", TYPE_ABOUTUS);
		setView();
		setWebView(url);		
	}

	private void setWebView(String url) {
		WebSettings webSettings = webview.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(true);
		webSettings.setSupportZoom(true);
		// A cached copy is used whenever one is present, even if stale; the network is only used
		// when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);//如果有缓存，就读取缓存
		webview.setFocusable(true);
		webview.requestFocus();
		webview.loadUrl(url);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 当加载的网页需要重定向的时候就会回调这个函数告知我们应用程序是否需要接管控制网页加载
				view.loadUrl(url);
				// Loading the URL in this same view and returning true keeps redirects and link
				// taps inside the activity.
				return true;
			}
		});
	}

	private void setView() {
		webview = (WebView) findViewById(R.id.webview);
		webview.setOnTouchListener(this);
		webview.setLongClickable(true);
		setBack();
		// Any other type value leaves url empty and the title unset.
		if(type ==TYPE_ABOUTUS){
			setName("关于我们");
			// The base address can be overridden by the "kdx.web" system property; the page name
			// is appended to it.
			url = System.getProperty("kdx.web", "http://203.0.113.1/kdx/index.php/api/user/") + "useraboutus";		
		}else if(type ==TYPE_USERAGREEMENT){
//			注册用户协议 
			setName("注册协议");
			url = System.getProperty("kdx.web", "http://203.0.113.1/kdx/index.php/api/user/") + "userprotocal";	
		}
	}
}
