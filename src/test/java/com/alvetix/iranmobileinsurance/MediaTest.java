/*
 * Tests the media page, which is opened as menu position 6 through ProfileTest.OpenPage, with the
 * video grid filled by an asynchronous server call. The first test waits for three entries and
 * checks how titles are shortened, that the progress bar hides, and that a tap starts an
 * ACTION_VIEW intent carrying the video's link. The second test points the video list address at
 * another web service method whose answer holds no video list, and checks only that loading still
 * ends with the progress bar hidden. Title reads the text from a grid cell.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alvetix.publics.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Media (menu item 7). */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	@Before
	public void SetUp() throws Exception {
		StandIn.Start();
		StandIn.Activate(RuntimeEnvironment.getApplication(), "09121110013");
	}

	@Test
	public void VideoListAndTap() {
		Activity main = ProfileTest.OpenPage(6);
		GridView grid = main.findViewById(R.id.fragment_media_grdVideo);
		// The adapter is set by the asynchronous load, so this polls for up to 20 s until an
		// adapter with exactly three items is present.
		assertTrue(StandIn.WaitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3, 20000));
		// a short title stays, a long one is cut to 36 characters and "..."
		assertEquals("راهنمای ثبت درخواست کارشناسی سیار", Title(grid, 0));
		// For the second entry, the expected text is the first 36 characters of the full title
		// followed by three dots, 39 characters in all.
		assertEquals("آشنایی با پوشش های بیمه درمان تکمیلی و نحوه دریافت خسارت".substring(0, 36) + "...", Title(grid, 1));
		// The bar must be GONE once the list is shown, not merely INVISIBLE.
		assertEquals(View.GONE, main.findViewById(R.id.fragment_media_progressBar).getVisibility());

		// The click gets both the visible cell and position 1, so the second video's link is the
		// one opened.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		// Activities started from the adapter's context are recorded on the application's shadow,
		// which is why this reads from the application and not from the activity.
		Intent video = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://www.norbevex.com/v/p3Qx9", video.getDataString());
	}

	@Test
	public void AnswerWithoutVideos() {
		// a user with no videos: the answer has no video list
		Constants.AparatVideosUrl = Constants.WebServiceUrl + "/GetLatestMessages";
		// The address was changed above before the page opens, so the page's first load already
		// uses the other method.
		Activity main = ProfileTest.OpenPage(6);
		// Nothing is asserted about the grid here; the test passes as long as the bar hides within
		// 20 s even though the answer has no video list.
		assertTrue(StandIn.WaitFor(() -> main.findViewById(R.id.fragment_media_progressBar).getVisibility() == View.GONE, 20000));
	}

	/**
	 * getChildAt indexes the views that are laid out, not adapter positions, so this matches
	 * position only while the grid's first visible item is item 0. The title is taken as the
	 * cell's second child and must be a TextView.
	 */
	static String Title(GridView grid, int position) {
		return ((TextView) ((ViewGroup) grid.getChildAt(position)).getChildAt(1)).getText().toString();
	}
}
