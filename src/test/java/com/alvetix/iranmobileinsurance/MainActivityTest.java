/*
 * Tests MainActivity's navigation after setUp activates a fixed phone, with each test calling
 * Launch itself. On a phone, the home grid opens each page of PAGES one position after its menu
 * index, and the icon or Back returns to the home page at position 0. The drawer list opens
 * settings, messages, about and contact. The settings dialog rejects one national code, then saves
 * a valid one and shows the saved values again. With sw600dp, a side grid opens each page at its
 * own index. Click and Page are shared by all tests and read from the activity and pager that
 * Launch sets.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvetix.iranmobileinsurance.model.GridMenuItem;
import com.alvetix.iranmobileinsurance.model.IICMessage;
import com.alvetix.publics.Constants;
import com.alvetix.publics.Methods;
import com.ixrono.view.VerticalViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Home and navigation, settings, about / contact us. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	// The pages in menu order (phone pager positions 1 to 10, tablet 0 to 9)
	static final Class<?>[] PAGES = {PublicMessagesFragment.class, InstallmentFragment.class, MobilePaymentFragment.class,
			MapFragment.class, PrivateMessagesFragment.class, ProfileFragment.class, MediaFragment.class,
			InsuranceRateFragment.class, EsalatFragment.class, DarmanFragment.class};
	/**
	 * activity and pager are set by Launch and stay null until it runs.
	 */
	MainActivity activity;
	VerticalViewPager pager;

	@Before
	public void setUp() throws Exception {
		StandIn.Start();
		StandIn.Activate(RuntimeEnvironment.getApplication(), "09350000001");
	}

	void Launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		pager = activity.findViewById(R.id.activity_main_pager);
	}

	Fragment Page(int position) {
		// Finds the fragment added under the "android:switcher:<pager id>:<position>" tag, the
		// form FragmentPagerAdapter uses. The result is null when none has been added at that
		// position.
		return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_main_pager + ":" + position);
	}

	String Title() {
		return ((TextView) activity.findViewById(R.id.activity_main_txtCurrentPage)).getText().toString();
	}

	void Click(AdapterView<?> list, int position) {
		// Scrolls the cell into view
		list.setSelection(position);
		// Idling the main looper for 100 ms lets the list lay out after setSelection, so the cell
		// exists.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// getChildAt counts only drawn children, so the first visible position is subtracted. For
		// example, position 9 with row 6 first visible is child 3.
		View cell = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(cell, position, position);
	}

	// The home page's menu grid (made again each time the page comes back)
	AdapterView<?> Grid() {
		return Page(0).getView().findViewById(R.id.fragment_main_grdMenu);
	}

	void AssertHome() {
		assertEquals(0, pager.getCurrentItem());
		// The home page shows an empty title.
		assertEquals("", Title());
	}

	@Test
	public void phoneMenuOpensEachPageAndReturnsHome() {
		// The unread message is saved before Launch so the grid's badge is built with it, and it
		// reads "1".
		IICMessage unread = new IICMessage();
		unread.messageContent = "خوانده نشده";
		unread.isUnread = true;
		unread.save();
		Launch();
		AdapterView<?> grid = Grid();
		// The "your messages" cell shows the unread count
		TextView badge = grid.getChildAt(4).findViewById(R.id.item_menu_txtNotify);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		List<GridMenuItem> items = Methods.GetMenuItems();
		for (int i = 0; i < items.size(); i++) {
			// Grid is looked up again on each pass because the home page's grid is rebuilt after
			// every return.
			Click(Grid(), i);
			assertEquals(i + 1, pager.getCurrentItem());
			assertEquals(items.get(i).Title, Title());
			assertEquals(PAGES[i], Page(i + 1).getClass());
			// The icon and Back both go home
			if (i % 2 == 0) {
				activity.findViewById(R.id.activity_main_icon).performClick();
			} else {
				activity.onBackPressed();
			}
			AssertHome();
		}
		// Back from a page only returns home, and never finishes the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void drawerOpensMessagesAboutAndContact() {
		Launch();
		DrawerLayout drawer = activity.findViewById(R.id.activity_main_drawer);
		ListView list = activity.findViewById(R.id.activity_main_right_drawer_list);
		activity.findViewById(R.id.activity_main_icon).performClick();
		// The drawer slides in as frames are drawn; Robolectric draws none, so computeScroll stands in
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
		// Drawer row 1 moves the pager to position 5, the private messages page. Row 2 opens
		// about, row 3 opens contact, and row 0 opens settings.
		Click(list, 1);
		assertEquals(5, pager.getCurrentItem());
		assertTrue(Page(5) instanceof PrivateMessagesFragment);
		Click(list, 2);
		AboutUsDialog about = (AboutUsDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// The about dialog's webView field is read directly to check the last URL it loaded.
		assertEquals(Constants.WebAboutUsUrl, shadowOf(about.webView).getLastLoadedUrl());
		about.dismiss();
		Click(list, 3);
		Dialog contact = ShadowDialog.getLatestDialog();
		assertTrue(contact instanceof ContactUsDialog);
		assertEquals(Constants.WebContactUsUrl, shadowOf(((ContactUsDialog) contact).webView).getLastLoadedUrl());
		// Back leaves the messages page first
		activity.onBackPressed();
		AssertHome();
	}

	@Test
	public void settingsSavesSensitivityCheckedNationalCodeAndBirthYear() {
		Launch();
		Click(activity.findViewById(R.id.activity_main_right_drawer_list), 0);
		SettingsDialog settings = (SettingsDialog) ShadowDialog.getLatestDialog();
		SeekBar seek = settings.findViewById(R.id.dialog_settings_seekBarShakeSense);
		EditText code = settings.findViewById(R.id.dialog_settings_txtNCode);
		EditText year = settings.findViewById(R.id.dialog_settings_txtBYear);
		View save = settings.findViewById(R.id.dialog_settings_btnSave);
		seek.setProgress(8);
		code.setText("0084575947");
		year.setText("1360");
		save.performClick();
		// This code differs from the accepted one only in the last digit. It gets a toast, the
		// dialog stays open, and no national code is saved.
		assertEquals("کد ملی نادرست است", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isShowing());
		assertEquals("", Methods.GetMelliCode(activity));
		code.setText("0084575948");
		save.performClick();
		assertFalse(settings.isShowing());
		// SeekBar progress 8 is read back through Methods as sensitivity 3f, while the new dialog
		// below shows progress 8 again.
		assertEquals(3f, Methods.GetSensibility(activity), 0);
		assertEquals("0084575948", Methods.GetMelliCode(activity));
		assertEquals("1360", Methods.GetBirthYear(activity));
		// Shown again, the dialog holds the saved values
		settings = new SettingsDialog(activity);
		settings.show();
		assertEquals(8, ((SeekBar) settings.findViewById(R.id.dialog_settings_seekBarShakeSense)).getProgress());
		assertEquals("1360", ((EditText) settings.findViewById(R.id.dialog_settings_txtBYear)).getText().toString());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletSideGridOpensPages() {
		Launch();
		AdapterView<?> grid = activity.findViewById(R.id.activity_main_grdMenu);
		List<GridMenuItem> items = Methods.GetMenuItems();
		for (int i = 0; i < items.size(); i++) {
			Click(grid, i);
			// On the tablet, menu index i maps straight to pager position i, without the phone's
			// offset of one.
			assertEquals(i, pager.getCurrentItem());
			assertEquals(items.get(i).Title, Title());
			assertEquals(PAGES[i], Page(i).getClass());
		}
		activity.onBackPressed();
		// After the last page, a single Back returns the pager to position 0 with an empty title.
		AssertHome();
	}
}
