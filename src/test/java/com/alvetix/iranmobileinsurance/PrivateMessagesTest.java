/*
 * Tests the private messages page (menu position 4) against IICMessage rows that setUp saves
 * before MainActivity opens, so the page lists them on its first load. activity and lst are set
 * once in setUp and shared by every test. The tests cover day headers and read marking, sending a
 * typed message, bubble alignment as rows are recycled during scrolling, and copying a message on
 * long press. DayHeader builds a fresh row to read one header's visibility, and Store writes rows
 * in the shape the page expects.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetix.iranmobileinsurance.model.IICMessage;
import com.garralia.ormdroid.Entity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Private messages (menu item 5). */
@RunWith(RobolectricTestRunner.class)
public class PrivateMessagesTest {
	/**
	 * Opened on the private messages page in setUp.
	 */
	MainActivity activity;
	/**
	 * Its adapter is the page's message list, and its positions follow the stored order.
	 */
	ListView lst;

	@Before
	public void setUp() throws Exception {
		StandIn.Start();
		StandIn.Activate(RuntimeEnvironment.getApplication(), "09121110011");
		// Two insurer messages on one day, one on the next, as BackgroundService stores them
		Store("2026-03-25 09:00:00", "5فروردین", "پیام اول", "iic");
		Store("2026-03-25 10:00:00", "5فروردین", "پیام دوم", "iic");
		Store("2026-03-26 08:00:00", "6فروردین", "پیام سوم", "iic");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) activity.findViewById(R.id.fragment_main_grdMenu)).performItemClick(null, 4, 0);
		lst = activity.findViewById(R.id.fragment_private_messages_lstItems);
	}

	/**
	 * Both time fields get the same value, and every row starts unread so the read-marking check
	 * can see the change. save() writes the row through the ormdroid Entity.
	 */
	static void Store(String time, String day, String text, String sender) {
		IICMessage m = new IICMessage();
		m.timeReceived = time;
		m.jTimeReceived = time;
		m.displayDate = day;
		m.messageContent = text;
		// The raw text is the content followed by "##" and a trailing part, the same stored shape
		// that ServicesTest checks for received SMS.
		m.messageRaw = text + "##1";
		m.sender = sender;
		m.isUnread = true;
		m.save();
	}

	/**
	 * getView is passed a null convertView, so the row is built fresh and the result does not
	 * depend on recycled rows.
	 */
	int DayHeader(int position) {
		return lst.getAdapter().getView(position, null, lst).findViewById(R.id.item_chat_left_txtDay).getVisibility();
	}

	@Test
	public void storedMessagesListWithDayHeadersAndAreMarkedRead() {
		// Only the three rows saved in setUp exist at this point.
		assertEquals(3, lst.getAdapter().getCount());
		assertEquals("پیام اول", ((IICMessage) lst.getAdapter().getItem(0)).messageContent);
		// Positions 0 and 1 share a display day, so only the first shows a header. Position 2
		// starts a new day and shows one again.
		assertEquals(View.VISIBLE, DayHeader(0));
		assertEquals(View.GONE, DayHeader(1));
		assertEquals(View.VISIBLE, DayHeader(2));
		// Opening the page marks every stored row as read, so no rows with isUnread = 1 remain.
		assertEquals(0, Entity.query(IICMessage.class).where("isUnread = 1").executeMulti().size());
	}

	@Test
	public void typedMessageIsSentAndListedAsTheUsers() {
		TextView txt = activity.findViewById(R.id.fragment_private_messages_txtMsg);
		View send = activity.findViewById(R.id.fragment_private_messages_btnSend);
		// With an empty field, only the prompt toast appears and nothing is sent.
		send.performClick();
		assertEquals("پیام خود را بنویسید", ShadowToast.getTextOfLatestToast());

		txt.setText("تصادف در خیابان آزادی");
		send.performClick();
		// The fourth row appears after the send completes, so this waits for the list to be
		// reloaded.
		assertTrue(StandIn.WaitFor(() -> lst.getAdapter().getCount() == 4, 20000));
		IICMessage mine = (IICMessage) lst.getAdapter().getItem(3);
		// Messages the user sends are stored with "me" as the sender, the same value that marks
		// left-aligned bubbles below.
		assertEquals("me", mine.sender);
		assertEquals("تصادف در خیابان آزادی", mine.messageContent);
		// The new row's display day differs from the last stored row's day, so it shows a header.
		assertEquals(View.VISIBLE, DayHeader(3));
		// After a successful send the input is cleared and the button is enabled again.
		assertEquals("", txt.getText().toString());
		assertTrue(send.isEnabled());
	}

	@Test
	public void rowsKeepTheirSideWhenScrolled() {
		// The user's and the insurer's messages alternate; a reload (as on a new SMS) and scrolling back up reuse rows
		for (int i = 10; i < 30; i++)
			Store("2026-03-27 " + i + ":00:00", "7فروردین", "پیام " + i, i % 2 == 0 ? "me" : "iic");
		// The broadcast reloads the list. It then holds 3 + 20 = 23 rows, so the last position is
		// 22.
		activity.sendBroadcast(new Intent("com.alvetix.iranmobileinsurance.SMSReceived"));
		// The result is not checked. The scroll pass below starts from the end of the list either
		// way.
		StandIn.WaitFor(() -> lst.getLastVisiblePosition() == 22, 2000);
		// Moving up one row at a time makes the list reuse views from rows whose sender differs.
		for (int top = 22; top >= 0; top--) {
			lst.setSelection(top);
			StandIn.WaitFor(() -> true, 0);
			for (int i = 0; i < lst.getChildCount(); i++) {
				int position = lst.getFirstVisiblePosition() + i;
				// The bubble is taken as the row's third child, and its layout params must be
				// LinearLayout.LayoutParams.
				View bubble = ((ViewGroup) lst.getChildAt(i)).getChildAt(2);
				boolean left = ((LinearLayout.LayoutParams) bubble.getLayoutParams()).gravity == Gravity.LEFT;
				// Every visible row must be left-aligned exactly when its sender is "me". The
				// message names the failing position.
				assertEquals("row " + position, "me".equals(((IICMessage) lst.getAdapter().getItem(position)).sender), left);
			}
		}
	}

	@Test
	public void longPressCopiesTheMessage() {
		// Calls the listener directly with a null view. Position 1 is the second stored message.
		lst.getOnItemLongClickListener().onItemLongClick(lst, null, 1, 0);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("پیام دوم", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
