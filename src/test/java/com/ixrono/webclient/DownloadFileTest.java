/*
 * Downloads an APK from the StandIn server's HTTP address with DownloadFile on the application
 * context. It then checks the progress and completion callbacks and the installer intent. The
 * callbacks only record into arrays; StandIn.WaitFor pumps the main looper so they get to run.
 */
package com.ixrono.webclient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alvetix.iranmobileinsurance.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {

	@Test
	public void AppContextDownloadIsPrivateAndReportsOnUiThread() throws Exception {
		StandIn.Start();
		Application app = RuntimeEnvironment.getApplication();
		// Uses the same default as StandIn, so the address still works when no property is set.
		String url = System.getProperty("standin.http", "http://127.0.0.1:18080") + "/download/IranMobileInsurance.apk";
		// A boxed Boolean: null means not finished, so the wait can tell a pending download from a
		// failed one.
		final Boolean[] done = new Boolean[1];
		final List<Boolean> onUi = new ArrayList<Boolean>();
		DownloadFile df = new DownloadFile(url, "u.apk", app, true);
		// Each progress call records whether it ran on the main looper.
		df.addOnProgressUpdated((bytes, total) -> onUi.add(Looper.myLooper() == Looper.getMainLooper()));
		df.addOnCompletedCallBack((ok, bytes) -> done[0] = ok);
		df.execute();
		assertTrue(StandIn.WaitFor(() -> done[0] != null, 10000));
		assertTrue(done[0]);
		// progress is reported on the UI thread only
		assertFalse(onUi.isEmpty());
		assertFalse(onUi.contains(false));
		// the installer gets a read grant on a content Uri of the private file
		Intent install = shadowOf(app).getNextStartedActivity();
		Uri uri = install.getData();
		assertEquals("content", uri.getScheme());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// The authority is the package name followed by .fileprovider.
		assertEquals(app.getPackageName() + ".fileprovider", uri.getAuthority());
		// The file is looked up by the Uri's last segment under getFilesDir.
		assertTrue(new File(app.getFilesDir(), uri.getLastPathSegment()).length() > 0);
	}
}
