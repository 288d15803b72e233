/*
 * Tests the parts that run outside the page flow. BackgroundService fetches server replies, stores
 * them as unread IICMessage rows, sends the SMSReceived broadcast, posts a notification and
 * updates the home badge. The SMS receiver keeps only messages from the insurer's SMS centre
 * numbers. AccidentSensor opens SplashActivity with an ACCIDENT flag when a jolt passes the set
 * sensitivity, and MainActivity then shows the mobile expert page. A boot broadcast starts
 * AccidentSensor. The helpers share app, set in setUp. They read unread rows, scan recorded
 * broadcasts, send a message through ProxyWebMethods, and build raw SMS PDUs for a broadcast
 * shaped like the platform's.
 */
package com.alvetix.iranmobileinsurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alvetix.iranmobileinsurance.model.IICMessage;
import com.alvetix.iranmobileinsurance.service.AccidentSensor;
import com.alvetix.iranmobileinsurance.service.BackgroundService;
import com.alvetix.iranmobileinsurance.web.ProxyWebMethods;
import com.alvetix.publics.Constants;
import com.alvetix.publics.Methods;
import com.garralia.ormdroid.Entity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/** The background check, insurer SMS, accident detection and boot. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
	/**
	 * Set in setUp and used for broadcasts, system services and the shadow's recorded intents.
	 */
	Application app;

	@Before
	public void setUp() {
		StandIn.Start();
		app = RuntimeEnvironment.getApplication();
	}

	List<IICMessage> Messages() {
		// Only unread rows count, so rows that a page marked as read are not included.
		return Entity.query(IICMessage.class).where("isUnread = 1").executeMulti();
	}

	boolean SmsReceivedBroadcast() {
		// The shadow keeps every broadcast sent since the test began, so once a match appears,
		// later calls also return true.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("com.alvetix.iranmobileinsurance.SMSReceived".equals(i.getAction())) {
				return true;
			}
		}
		// Also reached when no broadcast was sent at all.
		return false;
	}

	NotificationManager Notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * The callback writes into a one-element array so the lambda can set it. The assertion fails
	 * if the send is not reported as successful within 20 s.
	 */
	void Send(String text) {
		final boolean[] sent = new boolean[1];
		ProxyWebMethods.SendMessage(app, text, (ok, data, list, code, msg) -> sent[0] = ok);
		assertTrue(StandIn.WaitFor(() -> sent[0], 20000));
	}

	@Test
	public void backgroundCheckStoresNotifiesAndBadgeFollows() throws Exception {
		// Each test that needs a user activates its own number.
		StandIn.Activate(app, "09350000017");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The server answers each sent message with a reply that the next check fetches
		Send("سلام");
		// create() and startCommand(0, 1) run the service's start path once, with no flags and
		// start id 1.
		Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
		assertTrue(StandIn.WaitFor(() -> Messages().size() == 1, 20000));
		IICMessage reply = Messages().get(0);
		// The reply ends with ": " and the sent text, which is how the test recognises it.
		assertTrue(reply.messageContent.endsWith(": سلام"));
		// The raw form is the content followed by "##" and more text, as for an SMS.
		assertTrue(reply.messageRaw.startsWith(reply.messageContent + "##"));
		assertEquals("PRIVATE", reply.messageType);
		assertTrue(SmsReceivedBroadcast());
		// Notification id 0 carries the raw text, not only the content.
		assertEquals(reply.messageRaw, shadowOf(Notifications()).getNotification(0).extras.getString("android.text"));
		// The home menu's badge follows the broadcast
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		AdapterView<?> grid = main.findViewById(R.id.fragment_main_grdMenu);
		// Grid child 4 is the private messages item, and its badge shows the unread count.
		TextView badge = grid.getChildAt(4).findViewById(R.id.item_menu_txtNotify);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// One unread reply gives the badge text "1".
		assertEquals("1", badge.getText().toString());
		// The check runs again after its interval
		Send("دوم");
		// idleFor runs every main looper task due within three simulated minutes, so the repeated
		// check must be scheduled within that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertTrue(StandIn.WaitFor(() -> Messages().size() == 2, 20000));
		// Tapping the notification opens the newest message
		Notification shown = shadowOf(Notifications()).getNotification(0);
		// The notification at id 0 now shows the newest reply, which replaced the first.
		assertTrue(shown.extras.getString("android.text").contains(": دوم"));
		// The content intent carries the same text in its MESSAGE extra, which is the extra the
		// opened screen reads.
		assertEquals(shown.extras.getString("android.text"), shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("MESSAGE"));
	}

	// A GSM SMS-DELIVER PDU with a UCS-2 body
	static byte[] Pdu(String sender, String text) {
		// Builds the octets in order: an empty service centre, the SMS-DELIVER first octet, the
		// sender address, the protocol and coding bytes, seven fixed octets, then the body's
		// length and bytes.
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		String digits = sender.replace("+", "");
		pdu.write(0); // no service centre
		pdu.write(0x04); // SMS-DELIVER
		// The address length counts digits, not bytes. A sender such as "09121111111" gives 11.
		pdu.write(digits.length());
		// 0x91 marks an international number, used when the sender begins with "+"; any other
		// sender gets 0x81.
		pdu.write(sender.startsWith("+") ? 0x91 : 0x81);
		// Digits are packed two per byte with the second digit in the high nibble, so "09" becomes
		// 0x90. An odd final digit is padded with 0xF, so a trailing "1" becomes 0xF1.
		for (int i = 0; i < digits.length(); i += 2) {
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | (digits.charAt(i) - '0'));
		}
		pdu.write(0); // protocol
		pdu.write(0x08); // UCS-2
		// These seven octets fill the fixed-length field that SMS-DELIVER puts between the coding
		// scheme and the body length.
		pdu.writeBytes(new byte[] {0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00});
		// UCS-2 bodies are sent as big-endian UTF-16, two bytes for each Persian character.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		// The length fits in one byte, and write keeps only the low eight bits. A part over 255
		// bytes (more than 127 of these characters) would carry a wrong length.
		pdu.write(body.length);
		pdu.writeBytes(body);
		return pdu.toByteArray();
	}

	void ReceiveSms(String sender, String... parts) {
		// Each part becomes its own PDU in one broadcast, as a long multi-part SMS arrives.
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = Pdu(sender, parts[i]);
		}
		// The "pdus" and "format" extras follow the platform's SMS_RECEIVED broadcast, so the
		// receiver can parse the parts as 3GPP messages.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp"));
		// Broadcast receivers run on the main looper, so it is idled before the test checks the
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void insurerSmsIsStoredNotifiedAndBroadcastOthersIgnored() {
		// A sender that is not an insurer number stores nothing and sends no broadcast.
		ReceiveSms("09121111111", "تبلیغ");
		assertEquals(0, Messages().size());
		assertTrue(!SmsReceivedBroadcast());
		// A long SMS comes in parts; the text after the last ## is left out
		ReceiveSms(Constants.IIC_SMSCENTER, "قسط بیمه نامه شما ", "سررسید شد##1404");
		// A second insurer number is also accepted.
		ReceiveSms(Constants.IIC_SMSCENTER3, "پیام دوم");
		List<IICMessage> list = Messages();
		// The two parts of the first SMS form one row, so two SMS give two rows.
		assertEquals(2, list.size());
		// Worked from the parts above: joined, the text becomes the first part plus "سررسید
		// شد##1404". The content is the text before the last "##", and the raw field keeps the
		// whole text.
		assertEquals("قسط بیمه نامه شما سررسید شد", list.get(0).messageContent);
		assertEquals("قسط بیمه نامه شما سررسید شد##1404", list.get(0).messageRaw);
		assertEquals("پیام دوم", list.get(1).messageContent);
		assertTrue(SmsReceivedBroadcast());
		// The latest SMS replaces the notification at id 0, and its content intent carries the
		// same text.
		assertEquals("پیام دوم", shadowOf(Notifications()).getNotification(0).extras.getString("android.text"));
		assertEquals("پیام دوم", shadowOf(shadowOf(Notifications()).getNotification(0).contentIntent).getSavedIntent().getStringExtra("MESSAGE"));
	}

	@Test
	public void joltAboveSensitivityOpensMobileExpertPage() throws Exception {
		// A user is activated before the service is built.
		StandIn.Activate(app, "09350000019");
		// The sensitivity is set to 3 and read by AccidentSensor.
		Methods.SetSensibility(app, 3);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		// The accelerometer is added to the manager before the service is created, so the service
		// can find it and register for it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);
		// Only create() runs, which is enough for the service to start listening.
		ServiceController<AccidentSensor> sensor = Robolectric.buildService(AccidentSensor.class).create();
		// 2.5 g passes the 1.5 g floor but not the sensitivity; 4 g passes both
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 14.7f, 19.6f}).build());
		// A jolt below the sensitivity starts nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 19.6f, 33.9f}).build());
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		// SplashActivity receives the ACCIDENT flag that sends it straight on to the accident
		// page.
		assertTrue(splash.getBooleanExtra("ACCIDENT", false));
		// Splash goes straight on, and MainActivity shows the mobile expert page
		SplashActivity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// Splash starts MainActivity directly, and that intent is passed on to build the next
		// activity.
		Intent next = shadowOf(splashActivity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
		MainActivity main = controller.get();
		com.ixrono.view.VerticalViewPager pager = main.findViewById(R.id.activity_main_pager);
		// Pager page 3 is menu item 2 plus one, the same mapping that ProfileTest.OpenPage checks.
		assertEquals(3, pager.getCurrentItem());
		// FragmentPagerAdapter tags its fragments "android:switcher:" plus the pager id and the
		// position. This finds the fragment shown at page 3.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_main_pager + ":3") instanceof MobilePaymentFragment);
		// The page title is the third menu item's title.
		assertEquals(Methods.GetMenuItems().get(2).Title, ((TextView) main.findViewById(R.id.activity_main_txtCurrentPage)).getText().toString());
		// Back returns home, which stays when the screen comes back
		main.onBackPressed();
		// Pausing and resuming must not move the pager off the home page.
		controller.pause().resume();
		assertFalse(main.isFinishing());
		// Back moved the pager to page 0 instead of finishing the activity.
		assertEquals(0, pager.getCurrentItem());
		// A destroyed sensor service stops listening
		sensor.destroy();
		// After destroy, the shadow manager no longer holds the service as a listener.
		assertFalse(shadowSensors.hasListener(sensor.get()));
	}

	@Test
	public void bootStartsAccidentSensor() {
		// The boot broadcast reaches the receiver only once the main looper is idled.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver starts AccidentSensor, which is the next service recorded on the
		// application's shadow.
		assertEquals(AccidentSensor.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
