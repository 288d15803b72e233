/*
 * Exercises the Entity ORM on IICMessage and OfflineNews rows. Save assigns ids, query with where
 * and orderBy reads rows back, save on an existing id updates, and delete and deleteAll remove
 * rows. The unread count shown on the fifth item of Methods.GetMenuItems is checked after each
 * change, which also shows how booleans are stored. The second test closes the default database
 * midway to show that later queries reopen it.
 */
package com.garralia.ormdroid;

import static org.junit.Assert.*;

import com.alvetix.iranmobileinsurance.model.IICMessage;
import com.alvetix.iranmobileinsurance.model.OfflineNews;
import com.alvetix.publics.Methods;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OrmTest {

	static IICMessage Message(String time, boolean unread) {
		IICMessage m = new IICMessage();
		m.timeReceived = time;
		m.messageContent = "m" + time;
		m.isUnread = unread;
		// save() inserts the row and fills m.id, which the asserts then rely on.
		m.save();
		return m;
	}

	@Test
	public void SaveQueryUpdateDelete() {
		// nothing stored yet: execute() gives null, executeMulti() an empty list
		assertNull(Entity.query(IICMessage.class).execute());
		assertTrue(Entity.query(IICMessage.class).executeMulti().isEmpty());

		// Inserted out of time order so that orderBy has something to sort.
		IICMessage b = Message("2", true), a = Message("1", false), c = Message("3", true);
		assertTrue(a.id > 0 && b.id > 0 && c.id > 0);
		assertNotEquals(a.id, b.id);
		// booleans are stored as 1/0, as the menu badge's where clause expects
		assertEquals("2", Methods.GetMenuItems().get(4).NotifyString);
		// timeReceived holds one-digit strings, so text order and numeric order agree here.
		List<IICMessage> sorted = Entity.query(IICMessage.class).orderBy("timeReceived").executeMulti();
		assertEquals("m1", sorted.get(0).messageContent);
		assertEquals("m3", sorted.get(2).messageContent);
		assertFalse(sorted.get(0).isUnread);
		assertTrue(sorted.get(1).isUnread);

		// an update replaces the row with the same id
		b.isUnread = false;
		b.messageContent = "read";
		b.save();
		// Still three rows, so the second save did not insert.
		assertEquals(3, Entity.query(IICMessage.class).executeMulti().size());
		IICMessage b2 = Entity.query(IICMessage.class).where("id = " + b.id).execute();
		assertEquals("read", b2.messageContent);
		assertFalse(b2.isUnread);
		// Only c is unread now, so the badge drops to 1.
		assertEquals("1", Methods.GetMenuItems().get(4).NotifyString);

		a.delete();
		assertNull(Entity.query(IICMessage.class).where("id = " + a.id).execute());
		assertEquals(2, Entity.query(IICMessage.class).executeMulti().size());
		// deleteAll called on an instance clears the whole table, not just c.
		c.deleteAll();
		assertTrue(Entity.query(IICMessage.class).executeMulti().isEmpty());
		// With no unread rows the badge text is null, not "0".
		assertNull(Methods.GetMenuItems().get(4).NotifyString);
	}

	@Test
	public void ExplicitIdsAndDescendingOrderSurviveClose() {
		for (int id : new int[]{7, 30, 12}) {
			OfflineNews n = new OfflineNews();
			// An id set before save is kept as the row's id, as the assert inside the loop checks.
			n.id = id;
			n.Title = "t" + id;
			n.save();
			assertEquals(id, n.id);
		}
		// SplashActivity closes the database after seeding; later queries must reopen it
		ORMDroidApplication.getDefaultDatabase().close();
		ORMDroidApplication.getDefaultDatabase().releaseReference();
		// orderBy(true, ...) sorts in descending order, giving 30, 12, 7.
		List<OfflineNews> news = Entity.query(OfflineNews.class).orderBy(true, "id").executeMulti();
		assertEquals(3, news.size());
		assertEquals(30, news.get(0).id);
		assertEquals("t30", news.get(0).Title);
		assertEquals(7, news.get(2).id);
		// a new row after explicit ids takes the next id
		OfflineNews n = new OfflineNews();
		n.save();
		// The new id follows the highest id, 30, not the last one inserted, 12.
		assertEquals(31, n.id);
	}
}
