/*
 * Tests the public news page (menu position 0): news items newer than those already stored are
 * fetched, saved, and listed newest first. Before MainActivity opens, the test saves two
 * OfflineNews rows that match the first two items the server holds. Each stored row uses its date
 * string as its title, so listed positions can be told apart. The test then checks the list order,
 * the number of stored rows, and the link opened by an item's "more" button.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.alvetix.iranmobileinsurance.model.OfflineNews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Public news (menu item 1). */
@RunWith(RobolectricTestRunner.class)
public class PublicMessagesTest {

	@Before
	public void setUp() throws Exception {
		StandIn.Start();
		StandIn.Activate(RuntimeEnvironment.getApplication(), "09121110007");
	}

	@Test
	public void newerNewsAreFetchedStoredAndListedNewestFirst() {
		Application app = RuntimeEnvironment.getApplication();
		// The first two seed items are stored already: only the two newer ones are fetched
		for (String date : new String[] { "1404/11/05 09:30", "1404/12/10 11:00" }) {
			// Only the Persian date and the title are set. The date is the field that places these
			// rows among the fetched ones.
			OfflineNews stored = new OfflineNews();
			stored.DateTimePersian = date;
			stored.Title = date;
			stored.save();
		}

		// The news page is opened with the two rows already stored, so the fetch starts from them.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView menu = activity.findViewById(R.id.fragment_main_grdMenu);
		menu.performItemClick(null, 0, 0);
		ListView lst = activity.findViewById(R.id.activity_public_messages_lst);
		// The list waits for two stored plus two fetched items, four in all.
		assertTrue(StandIn.WaitFor(() -> lst.getAdapter() != null && lst.getAdapter().getCount() == 4, 20000));
		assertEquals("نسخه جدید برنامه همراه", ((OfflineNews) lst.getAdapter().getItem(0)).Title);
		assertEquals("پرداخت خسارت درمان در کمتر از یک هفته", ((OfflineNews) lst.getAdapter().getItem(1)).Title);
		// The later of the two stored items sits third, below both fetched items, which shows the
		// order is newest first.
		assertEquals("1404/12/10 11:00", ((OfflineNews) lst.getAdapter().getItem(2)).Title);
		// Exactly four rows in the table shows the two fetched items were saved and the stored
		// ones were not added again.
		assertEquals(4, OfflineNews.query(OfflineNews.class).executeMulti().size());

		// "more" opens the news link
		lst.getAdapter().getView(0, null, lst).findViewById(R.id.item_news_btnMore).performClick();
		// The "more" button starts its intent through a context whose starts are recorded on the
		// application's shadow.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Only the end of the link is checked: the first listed item's news path.
		assertTrue(intent.getDataString().endsWith("/news/4"));
	}
}
