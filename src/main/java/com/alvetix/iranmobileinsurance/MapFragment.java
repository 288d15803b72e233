/*
 * Hosts a WebView that loads a bundled HTML map page with JavaScript and geolocation turned on. A
 * JavaScriptInterface is exposed to the page's script under the name JSInterface. Every
 * geolocation prompt from the page is answered at once with a grant. The location callback
 * registered on the interface does nothing with the coordinates it receives.
 */
package com.alvetix.iranmobileinsurance;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.alvetix.iranmobileinsurance.web.JavaScriptInterface;

public class MapFragment extends Fragment {

	View rootView = null;
	Typeface yekanFont = null;

	WebView wv = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_map, container, false);

		InitializeControls();
		InitializeListeneres();

		return rootView;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void InitializeControls() {

		yekanFont = Typeface.createFromAsset(getActivity().getAssets(), "byekan.ttf");

		wv = (WebView) rootView.findViewById(R.id.webView);

		wv.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				Log.i("LocationPermission", "onGeolocationPermissionsShowPrompt()");
				// The first true grants access and the second keeps the grant for this origin, so
				// later requests from the same page are not prompted.
				callback.invoke(origin, true, true);
			}
		});

		// Clears form data and history on each view creation, so the page starts without earlier
		// entries.
		wv.clearFormData();
		wv.clearHistory();

		// JavaScript must be on for the page's scripts and for calls into JSInterface.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		wv.getSettings().setGeolocationEnabled(true);

		// ===== Add Interface

		JavaScriptInterface js = new JavaScriptInterface(getActivity());
		js.addOnlocationFoundListener(new MobilePaymentRequestActivity.onLocationReportInterface() {

			@Override
			public void onLocationFound(double lat, double lng) {

			}
		});

		// The interface is added before loadUrl so that the page sees JSInterface when it loads.
		wv.addJavascriptInterface(js, "JSInterface");
		wv.loadUrl("file:///android_asset/map_htm/index.html");

	}

	private void InitializeListeneres() {

	}

}
