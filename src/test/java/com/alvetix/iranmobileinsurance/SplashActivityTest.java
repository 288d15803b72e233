/*
 * Drives SplashActivity under Robolectric against the StandIn server, which setUp starts and
 * points the app's addresses at. Each test launches the activity, then pumps the main looper with
 * StandIn.WaitFor until the background work either starts the next activity or shows the update
 * button. The version code written into the shadow package info before launch decides the branch
 * the tests expect. Left as it is, the splash moves on; 2 gives an optional update and 1 a forced
 * one. The last test follows the update button through the download to the installer intent.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alvetix.iranmobileinsurance.model.IICCarGroup;
import com.alvetix.iranmobileinsurance.model.IICCarLimitedCover;
import com.alvetix.iranmobileinsurance.model.IICSaalesBasUseType;
import com.alvetix.publics.Methods;
import com.garralia.ormdroid.Entity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Start and update download. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	/**
	 * Set afresh in every setUp and used for preference calls, for the shadow package manager and
	 * for the application shadow.
	 */
	Application app;

	@Before
	public void setUp() {
		// Must run before any launch, because it rewrites the Constants addresses that the
		// splash's calls read.
		StandIn.Start();
		app = RuntimeEnvironment.getApplication();
	}

	SplashActivity Launch() {
		// setup() drives the activity through create, start and resume, so the splash's background
		// work is already under way when this returns.
		return Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
	}

	// The app reports this version code to the server
	void SetVersionCode(int code) {
		// This writes into Robolectric's mutable PackageInfo for this package, so it has to run
		// before Launch for the splash to see the new code.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = code;
	}

	@Test
	public void firstRunSeedsBaseDataAndOpensActivation() {
		SplashActivity splash = Launch();
		// Ten seconds covers seeding plus the version check, and peek leaves the intent in place
		// for the get on the next line.
		assertTrue(StandIn.WaitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000));
		assertEquals(ActivationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The seed gives exactly four IICCarLimitedCover rows; the other two tables are only
		// checked to be non-empty.
		assertEquals(4, Entity.query(IICCarLimitedCover.class).executeMulti().size());
		assertTrue(Entity.query(IICCarGroup.class).executeMulti().size() > 0);
		assertTrue(Entity.query(IICSaalesBasUseType.class).executeMulti().size() > 0);
	}

	@Test
	public void activatedUserGoesToMain() {
		// Stored before launch so the splash reads the user as already activated.
		Methods.SetIsActive(app, true);
		SplashActivity splash = Launch();
		assertTrue(StandIn.WaitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 10000));
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void newerVersionShowsUpdateAndContinueAndStays() {
		SetVersionCode(2);
		SplashActivity splash = Launch();
		Button update = splash.findViewById(R.id.activity_splash_btnUpdate);
		Button cont = splash.findViewById(R.id.activity_splash_btnContinue);
		assertTrue(StandIn.WaitFor(() -> update.getVisibility() == View.VISIBLE, 10000));
		// A condition that never holds just pumps the looper for three seconds, so any late
		// navigation would have shown up before the null check.
		StandIn.WaitFor(() -> false, 3000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertEquals(View.VISIBLE, cont.getVisibility());
		// Continue goes on anyway
		cont.performClick();
		// No activation was stored, so continuing leads to ActivationActivity, as on first run.
		assertEquals(ActivationActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forcedVersionHidesContinue() {
		SetVersionCode(1);
		SplashActivity splash = Launch();
		Button update = splash.findViewById(R.id.activity_splash_btnUpdate);
		assertTrue(StandIn.WaitFor(() -> update.getVisibility() == View.VISIBLE, 10000));
		// Pumps for 2.5 seconds so the forced flag is stored and the continue button hidden before
		// they are checked.
		StandIn.WaitFor(() -> false, 2500);
		assertTrue(Methods.GetIsNewVersionForced(app));
		assertEquals(View.GONE, splash.findViewById(R.id.activity_splash_btnContinue).getVisibility());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void updateDownloadsAndOpensInstaller() {
		SetVersionCode(2);
		SplashActivity splash = Launch();
		Button update = splash.findViewById(R.id.activity_splash_btnUpdate);
		assertTrue(StandIn.WaitFor(() -> update.getVisibility() == View.VISIBLE, 10000));
		update.performClick();
		TextView progress = splash.findViewById(R.id.activity_splash_txtProgress);
		// The installer is started from the application context, so it is read from the
		// application's shadow and not the activity's.
		assertTrue(StandIn.WaitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the private file reaches the installer through the app's FileProvider
		assertEquals("content", install.getData().getScheme());
		assertEquals("IranMobileInsurance.apk", install.getData().getLastPathSegment());
		File apk = new File(app.getFilesDir(), "IranMobileInsurance.apk");
		assertTrue(apk.length() > 0);
		// The download leaves progress text containing this word and an enabled update button.
		assertTrue(progress.getText().toString().contains("دانلود"));
		assertTrue(update.isEnabled());
	}
}
