package com.alvetix.iranmobileinsurance;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvetix.publics.Constants;

/**
 * Full-screen dialog showing the insurer's About us page in a WebView.
 */
public class AboutUsDialog extends Dialog {

	Context context = null;
	String url = "";
	WebView webView = null;

	public AboutUsDialog(Context context) {
		this(context, Constants.WebAboutUsUrl);
	}

	// Lets ContactUsDialog show its own page the same way
	protected AboutUsDialog(Context context, String url) {
		super(context);
		this.context = context;
		this.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature cannot be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		webView = new WebView(context);
		// Links open inside the dialog instead of the browser
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		// Set after setContentView so the dialog fills the screen instead of wrapping the WebView.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		webView.loadUrl(url);
	}
}
