/*
 * Robolectric tests that drive the care screen through a Host: each test builds a Host, sometimes
 * over JSON data edited with Host.data, signs in, taps the Care tile and waits for CareScrn. It
 * then reads texts, text colours, background resource ids, adapter rows, the server's request log
 * and toasts. Reading the screen only makes sense after settle has seen the loading spinner go
 * away. Every test must assign host before its first step, because close after each test shuts
 * down whatever Host that field holds.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obnonia.model.FactoryClass;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class CareScrnTest {

	/**
	 * Assigned by each test, so every test gets its own server and data; closed in close after
	 * every test.
	 */
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** Signs in, taps the home screen's Care tile and waits until the care screen has loaded. */
	private void open(String user, String password) {
		host.signIn(user, password);
		host.click(R.id.tvCare);
		host.waitFor(CareScrn.class, 10000);
		settle();
	}

	/** Runs until no spinner shows, then a moment more, as a user takes before the next tap. */
	private void settle() {
		host.runUntil("the care screen to settle", 30000, () -> !host.shown(R.id.LayoutSpinner));
		host.run(300);
	}

	private TextView view(int id) {
		return (TextView) host.top().findViewById(id);
	}

	private int background(int id) {
		// Compares by the drawable resource id that Robolectric's shadow records, so assertions
		// can use R.drawable constants instead of drawable instances.
		return shadowOf(host.top().findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** The event row the list shows at a position (scrolled into view or not). */
	private View row(int position) {
		ListView list = (ListView) host.top().findViewById(android.R.id.list);
		// Passing no convertView makes the adapter build a fresh row, so rows outside the visible
		// part of the list are readable too; each call inflates a new view.
		return list.getAdapter().getView(position, null, list);
	}

	/** Type and location of each event row, in list order. */
	private List<String> events() {
		List<String> events = new ArrayList<String>();
		// The loop is bounded by the adapter's count, not by the ListView's children, so every
		// event is listed whether or not it is laid out; each pass builds row i twice, once per
		// field.
		for (int i = 0; i < ((ListView) host.top().findViewById(android.R.id.list)).getAdapter().getCount(); i++) {
			events.add(((TextView) row(i).findViewById(R.id.tvType)).getText() + " / " + ((TextView) row(i).findViewById(R.id.tvLocation)).getText());
		}
		return events;
	}

	private static JsonObject property(JsonObject data, int user) {
		// The first property of the user at the given index in "users"; the tests pair index 1
		// with alarm.user and index 3 with care.user.
		return data.getAsJsonArray("users").get(user).getAsJsonObject().getAsJsonArray("properties").get(0).getAsJsonObject();
	}

	/**
	 * Builds one history entry in the shape the server returns; EventSeq is "85" followed by
	 * minutesAgo, so 100 gives "85100" and entries with different ages get different sequence
	 * numbers.
	 */
	private static JsonObject careEvent(int minutesAgo, String type, String user) {
		JsonObject e = new JsonObject();
		e.addProperty("minutesAgo", minutesAgo);
		e.addProperty("AlarmZoneDescription", "No Location");
		e.addProperty("AlarmUserDescription", user);
		for (String k : new String[] { "AlarmNo", "AlarmZone", "FirstRecordedImageNo", "FirstDeviceID" }) {
			e.addProperty(k, "0");
		}
		e.addProperty("EventSeq", "85" + minutesAgo);
		e.addProperty("ServiceID", "9");
		e.addProperty("SiaDescription", type);
		e.addProperty("HasPictures", "false");
		e.addProperty("HasStills", "false");
		e.addProperty("AlarmType", "MA");
		return e;
	}

	@Test
	public void showsNoIncidentAndTheLastCareEvents() throws Exception {
		// The demo event is placed 600 minutes before the moment the data is built inside new
		// Host; taking the time before and after brackets that moment, so a minute boundary
		// crossed during construction still matches one of the two formats.
		long before = System.currentTimeMillis() - 600 * 60000L;
		host = new Host();
		long after = System.currentTimeMillis() - 600 * 60000L;
		open("demo.user", "demo1234");
		assertEquals(host.string(R.string.NoIncident), host.text(R.id.tvnoincidents));
		assertEquals("Home", host.text(R.id.tvPropertyname));
		assertEquals(host.app().getColor(R.drawable.beldarkblue), view(R.id.tvPropertyname).getCurrentTextColor());
		assertEquals(R.drawable.bgtop, background(R.id.LayoutTop));
		assertFalse(host.shown(R.id.btnViewIncident));
		assertEquals(host.string(R.string.Last3Events), host.text(R.id.tvLast3Events));
		assertEquals(Arrays.asList(host.string(R.string.HlpAlarm) + " / Alex", host.string(R.string.InactivityAlarm) + " / Kitchen"), events());
		View newest = row(0);
		String shown = ((TextView) newest.findViewById(R.id.tvRecordDate)).getText() + " " + ((TextView) newest.findViewById(R.id.tvRecordTime)).getText();
		assertTrue(shown, Arrays.asList(format(before), format(after)).contains(shown));
	}

	/**
	 * Same pattern as the row's date and time fields joined by a space, in the default locale and
	 * time zone the app also uses.
	 */
	private static String format(long ms) {
		return new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(new Date(ms));
	}

	@Test
	public void activeAlarmShowsIncidentProgressInRedAndNoEvents() throws Exception {
		// Empties alarm.user's history so the screen shows only the active alarm and no event
		// rows.
		host = new Host(Host.data(data -> property(data, 1).add("history", new JsonArray())));
		open("alarm.user", "alarm1234");
		assertEquals(host.string(R.string.IncidentProgress), host.text(R.id.tvnoincidents));
		assertEquals(host.app().getColor(R.drawable.belgacomredvi), view(R.id.tvnoincidents).getCurrentTextColor());
		assertEquals(host.app().getColor(R.drawable.belgacomredvi), view(R.id.tvPropertyname).getCurrentTextColor());
		assertEquals(R.drawable.bgredtop, background(R.id.LayoutTop));
		assertEquals(R.drawable.bgredbottom, background(R.id.rlvLayoutBottom));
		assertTrue(host.shown(R.id.btnViewIncident));
		assertEquals(host.string(R.string.NoEvents), host.text(R.id.tvLast3Events));
		assertEquals(0, events().size());
	}

	@Test
	public void seniorHomeTileShowsThreeEventsWithTheLocationTheCodePicks() throws Exception {
		// Adds two care events to care.user's history, 100 and 200 minutes old; the expected list
		// puts them first, newest first, and cuts the list at three rows.
		host = new Host(Host.data(data -> {
			JsonArray history = property(data, 3).getAsJsonArray("history");
			history.add(careEvent(100, "Auto Test", "Jo"));
			history.add(careEvent(200, "Medical Alarm", "null"));
		}));
		// Signs in by hand instead of through open so the test can check that care.user lands on
		// SeniorHomeScrn before tapping Care.
		host.signIn("care.user", "care1234");
		assertTrue(host.top() instanceof SeniorHomeScrn);
		host.click(R.id.tvCare);
		host.waitFor(CareScrn.class, 10000);
		settle();
		// Both added events show the NoLocation string as their location, whether their user
		// description is a name or "null"; the third row is an existing event of care.user.
		assertEquals(Arrays.asList(host.string(R.string.AutoTest) + " / " + host.string(R.string.NoLocation),
				host.string(R.string.MedicalAlarm) + " / " + host.string(R.string.NoLocation), host.string(R.string.HlpAlarm) + " / Jo"), events());
	}

	/** Each finished load of a reload drew the screen and started a poll chain of its own, so reloads came twice as often. */
	@Test
	public void eachReloadStartsOnePollChain() throws Exception {
		host = new Host();
		open("demo.user", "demo1234");
		int loads = historyLoads();
		// Waits for the first periodic reload, settles, then runs 20 s, which is less than one
		// more 25 s period; so one chain adds exactly one load, while a second chain would add
		// more.
		host.runUntil("the 25 s reload", 60000, () -> historyLoads() > loads);
		settle();
		host.run(20000);
		assertEquals(loads + 1, historyLoads());
	}

	/** Back while the screen loaded skipped the stop of the poll chain; the load started it and it reloaded behind the home screen. */
	@Test
	public void backWhileTheScreenLoadsEndsItsPolls() throws Exception {
		host = new Host();
		host.signIn("demo.user", "demo1234");
		host.click(R.id.tvCare);
		host.waitFor(CareScrn.class, 10000);
		host.pressBack();
		host.waitFor(HomeScrn.class, 5000);
		// 30 s is longer than the 25 s reload period, so any poll still running after back would
		// add a second history request.
		host.run(30000);
		assertEquals(1, historyLoads());
	}

	private int historyLoads() {
		// Counts every request the host's server recorded whose text contains "/history", across
		// all screens since sign-in.
		return (int) host.server.requests().stream().filter(r -> r.contains("/history")).count();
	}

	@Test
	public void viewIncidentAcknowledgesTheAlarmAndReloadsWithoutIt() throws Exception {
		host = new Host();
		open("alarm.user", "alarm1234");
		host.click(R.id.btnViewIncident);
		// Checked at once after the tap, before any looper time runs, so the spinner is shown
		// while the acknowledgement is still pending.
		assertTrue(host.shown(R.id.LayoutSpinner));
		host.runUntil("the screen without the incident", 60000, () -> host.string(R.string.NoIncident).equals(host.text(R.id.tvnoincidents)));
		assertFalse(host.shown(R.id.btnViewIncident));
		// Asks the model layer for the active alarm again; length 0 shows the server no longer
		// reports it.
		assertEquals(0, FactoryClass.getInstance().getActiveAlarm(true, 0).AlarmLength);
	}

	@Test
	public void refusedAcknowledgementShowsConnectivityFailed() throws Exception {
		host = new Host();
		open("alarm.user", "alarm1234");
		// Stopping the server makes the acknowledgement request fail, which should bring the
		// failure toast and re-enable the button.
		host.server.stop();
		host.click(R.id.btnViewIncident);
		host.runUntil("the failure toast", 10000, () -> host.string(R.string.ConnectivityFailed).equals(toast()));
		assertFalse(host.shown(R.id.LayoutSpinner));
		assertTrue(host.top().findViewById(R.id.btnViewIncident).isEnabled());
	}

	private static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		// Reads the header TextView of the toast's custom view; null before any toast, so the
		// comparison in the wait stays false until one is shown.
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvToastHeader)).getText().toString();
	}

	@Test
	public void userWithoutCareServiceSeesNoCareService() throws Exception {
		// Sets SubscriptionID to 0 for service type "9", the same service id the care events
		// carry.
		host = new Host(Host.data(data -> data.getAsJsonObject("serviceTypes").getAsJsonObject("9").addProperty("SubscriptionID", 0)));
		host.signIn("demo.user", "demo1234");
		host.click(R.id.tvCare);
		host.waitFor(CareScrn.class, 10000);
		host.waitForDialog(host.string(R.string.NoCareService), 10000);
		assertTrue(host.shown(R.id.dimCarelayout));
	}

	@Test
	public void helpAndSettingsOpenAndBackReturnsToAWorkingHomeScreen() throws Exception {
		host = new Host();
		open("demo.user", "demo1234");
		host.click(R.id.btnInfo);
		host.waitFor(HCareSrn.class, 5000);
		host.click(R.id.tvLastActivity);
		assertEquals(host.string(R.string.HelpLastEvent), host.text(R.id.textView1));
		host.pressBack();
		host.waitFor(CareScrn.class, 5000);
		assertTrue(host.top().findViewById(R.id.btnInfo).isEnabled());
		host.click(R.id.txt_settings);
		host.waitFor(SettingsScrn.class, 5000);
		host.pressBack();
		host.waitFor(CareScrn.class, 5000);
		settle();
		host.pressBack();
		host.waitFor(HomeScrn.class, 5000);
		// Tapping Care before the tiles are enabled again would be ignored, so the test waits for
		// the tile first.
		host.runUntil("the home screen's tiles", 20000, () -> host.top().findViewById(R.id.tvCare).isEnabled());
		host.click(R.id.tvCare);
		host.waitFor(CareScrn.class, 10000);
		settle();
		assertEquals(host.string(R.string.NoIncident), host.text(R.id.tvnoincidents));
	}
}
