/*
 * Checks that tapping the fourth menu grid item (position 3) loads the bundled map page into the
 * WebView, with JavaScript on and a bridge object registered as "JSInterface". Before each test,
 * setUp calls StandIn.Start and then StandIn.Activate with this class's own phone number. The test
 * reads the WebView's state through its Robolectric shadow. It then ties the page's script, read
 * from assets, to the bridge method that returns the tile address.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.GridView;

import com.alvetix.iranmobileinsurance.web.JavaScriptInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The map page (menu item 4). */
@RunWith(RobolectricTestRunner.class)
public class MapFragmentTest {

	@Before
	public void setUp() throws Exception {
		StandIn.Start();
		StandIn.Activate(RuntimeEnvironment.getApplication(), "09121110010");
	}

	@Test
	public void bundledMapPageLoadsWithTheLocationBridge() throws Exception {
		// setup() takes the activity through create, start and resume, so the menu grid exists
		// before the click.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) activity.findViewById(R.id.fragment_main_grdMenu)).performItemClick(null, 3, 0);
		WebView wv = activity.findViewById(R.id.webView);
		// getLastLoadedUrl reports only the most recent load, so the asset page must be the last
		// thing loaded when the click returns.
		assertEquals("file:///android_asset/map_htm/index.html", shadowOf(wv).getLastLoadedUrl());
		assertTrue(wv.getSettings().getJavaScriptEnabled());
		// getJavascriptInterface returns whatever object was registered under that name, so the
		// cast fails if a different type is registered there.
		JavaScriptInterface bridge = (JavaScriptInterface) shadowOf(wv).getJavascriptInterface("JSInterface");
		// The page's script reads the tile address through the bridge, which points at the tile server
		try (InputStream in = activity.getAssets().open("map_htm/map.js")) {
			// The script file is decoded as UTF-8, and the test looks for the call text as a plain
			// substring.
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("JSInterface.getMapTMSUrl()"));
		}
		// Only the path ending is asserted, so any scheme and host in front of it pass.
		assertTrue(bridge.getMapTMSUrl().endsWith("/tiles/"));
	}
}
