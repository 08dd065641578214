/*
 * Drives the event history screens under Robolectric against the Host's local service. Each test
 * builds a fresh Host, sometimes with its JSON data edited through Host.data, signs in and opens
 * the history tile through openHistory. It then reads the list back through rows(), which renders
 * every adapter row detached and joins the texts that are visible. The fields host and started are
 * shared by all helpers: openHistory closes any earlier host before it replaces it, and close()
 * closes the last one after each test. The filter, pull, tap and screenshot helpers all act on
 * host.top(), so the wanted screen must already be in front when they run.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obnonia.model.FactoryClass;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

/**
 * The four event history screens, their pull to refresh, the media of an event and the history help.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryScrnTest {

	/**
	 * Matches the date and time column in the form dd/MM/yyyy at HH:mm. rows() requires it in
	 * every row and then cuts it out, so the expected rows do not depend on when the test runs.
	 */
	private static final String DATE = "\\d\\d/\\d\\d/\\d{4} at \\d\\d:\\d\\d";
	/**
	 * Text of the custom toast that a failed fetch shows, matched on the toast's header view.
	 */
	private static final String FAILED = "Connection failed. Please try again.";

	private Host host;
	/**
	 * Wall-clock time taken just before openHistory builds the host; the first test accepts an
	 * event date computed from either this time or the current time.
	 */
	private long started;

	@After
	public void close() {
		// A test that fails before openHistory or new Host leaves host null.
		if (host != null) {
			host.close();
		}
	}

	@Test
	public void historyTileOpensTheScreenForTheUsersServices() throws Exception {
		assertEquals(HistoryScrn.class, openHistory(null, "demo.user", "demo1234").getClass());
		// Rows come newest first, four arm and disarm events; a row without its date text would
		// already fail inside rows().
		assertEquals(Arrays.asList("Alex | Alarm off", "Alex | Alarm on", "Alex | Alarm off", "Alex | Alarm on"), rows());

		assertEquals(MonitorHistoryScrn.class, openHistory(null, "secure.user", "secure1234").getClass());
		assertEquals(Arrays.asList("Robin | Alarm off", "Robin | Alarm on", "Robin | Alarm off", "Robin | Alarm on"), rows());

		assertEquals(SeniorHistoryScrn.class, openHistory(null, "care.user", "care1234").getClass());
		assertEquals(Arrays.asList("Jo | Help alarm", "Kitchen | Inactivity alarm"), rows());

		// An event of four days ago is older than the screen asks for.
		Path data = Host.data(json -> {
			// Copies an existing entry so the new one keeps every field; 6000 minutes is about 4.2
			// days (6000 / 1440), and the expected list below shows that this entry is dropped.
			JsonObject old = property(json, "view.user").getAsJsonArray("history").get(0).getAsJsonObject().deepCopy();
			old.addProperty("minutesAgo", 6000);
			old.addProperty("AlarmZoneDescription", "Garden");
			property(json, "view.user").getAsJsonArray("history").add(old);
		});
		assertEquals(ViewHistoryScrn.class, openHistory(data, "view.user", "view1234").getClass());
		// Only the living-room event of the view user is recent enough; the trailing ">" is drawn
		// by this screen for a playable event, while HistoryScrn in the filter test shows the same
		// event without it.
		assertEquals(Arrays.asList("Living room | Motion capture | Video | >"), rows());
		// The event of 1440 minutes ago, with its date and time as the device shows them.
		String row = String.join(" | ", shown(row(1)));
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy 'at' HH:mm");
		long day = 24 * 60 * 60 * 1000L;
		// For the event of 1440 minutes ago the expected text is the time one day (86,400,000 ms)
		// before either clock reading, so a minute boundary passed while loading still matches.
		assertTrue(row, row.contains(format.format(new Date(started - day))) || row.contains(format.format(new Date(System.currentTimeMillis() - day))));
		// Written as a PNG under target/screens, for looking at by hand.
		screenshot("view-history");
	}

	@Test
	public void filtersShowOnlyTheMatchingEvents() throws Exception {
		// A burglar alarm joins demo.user's events.
		openHistory(Host.data(json -> {
			// Copies the first active alarm of alarm.user, drops its media devices and clears its
			// picture fields, so it lists as a plain event 100 minutes old, newer than every other
			// event of the demo user.
			JsonObject alarm = property(json, "alarm.user").getAsJsonArray("activeAlarms").get(0).getAsJsonObject().deepCopy();
			alarm.remove("mediaDevices");
			alarm.addProperty("minutesAgo", 100);
			alarm.addProperty("AlarmUserDescription", "");
			alarm.addProperty("HasPictures", "false");
			alarm.addProperty("HasStills", "false");
			alarm.addProperty("FirstRecordedImageNo", "0");
			alarm.addProperty("FirstDeviceID", "0");
			property(json, "demo.user").getAsJsonArray("history").add(alarm);
		}), "demo.user", "demo1234");
		// The burglar alarm is newest and shows with the security filter, which is the only filter
		// on at opening.
		assertEquals(Arrays.asList("Front door | Burglar alarm", "Alex | Alarm off", "Alex | Alarm on", "Alex | Alarm off", "Alex | Alarm on"), rows());
		// Turning off the only filter that is on leaves no filter at all, and then no row is
		// listed.
		host.click(R.id.btnMycontrol);
		assertEquals(Arrays.asList(), rows());
		// Care alone also lists the security events that arm or disarm.
		host.click(R.id.btnCare);
		assertEquals(Arrays.asList("Alex | Help alarm", "Alex | Alarm off", "Alex | Alarm on", "Kitchen | Inactivity alarm", "Alex | Alarm off",
				"Alex | Alarm on"), rows());
		// Security and care together give the union of both lists, still in time order.
		host.click(R.id.btnMycontrol);
		assertEquals(Arrays.asList("Front door | Burglar alarm", "Alex | Help alarm", "Alex | Alarm off", "Alex | Alarm on", "Kitchen | Inactivity alarm",
				"Alex | Alarm off", "Alex | Alarm on"), rows());
		// With all three filters on, the video event takes its place by age between the other
		// events.
		host.click(R.id.btnmyView);
		assertEquals(Arrays.asList("Front door | Burglar alarm", "Alex | Help alarm", "Alex | Alarm off", "Living room | Motion capture | Video",
				"Alex | Alarm on", "Kitchen | Inactivity alarm", "Alex | Alarm off", "Alex | Alarm on"), rows());
		host.click(R.id.btnCare);
		// Care and security off leave video alone, which lists only the motion capture.
		host.click(R.id.btnMycontrol);
		assertEquals(Arrays.asList("Living room | Motion capture | Video"), rows());
		screenshot("history-video");
		host.click(R.id.btnmyView);
		// Turning off the last filter empties the list again.
		assertEquals(Arrays.asList(), rows());
		// With no rows the list cannot be pulled.
		pull();
		// The refresh header text never appears, so no refresh started.
		assertFalse(host.texts().contains("Refreshing…"));
	}

	@Test
	public void securityOnlyAndCareOnlyScreensFilterTheirEvents() throws Exception {
		// Both users get demo.user's events, which include a video event.
		Path data = Host.data(json -> {
			JsonArray events = property(json, "demo.user").getAsJsonArray("history");
			// Each property gets its own deep copy of the array, so the two users never share one
			// JsonArray.
			property(json, "secure.user").add("history", events.deepCopy());
			property(json, "care.user").add("history", events.deepCopy());
		});
		openHistory(data, "secure.user", "secure1234");
		// The security-only screen starts with security on; adding video slots the video event in
		// by age among the arm and disarm events.
		host.click(R.id.btnmyView);
		assertEquals(Arrays.asList("Alex | Alarm off", "Living room | Motion capture | Video | >", "Alex | Alarm on", "Alex | Alarm off",
				"Alex | Alarm on"), rows());
		host.click(R.id.btnMycontrol);
		// With security off, only the video event is left.
		assertEquals(Arrays.asList("Living room | Motion capture | Video | >"), rows());

		openHistory(data, "care.user", "care1234");
		// The care-only screen starts with its care filter on, which also lists the arming and
		// disarming events.
		assertEquals(Arrays.asList("Alex | Help alarm", "Alex | Alarm off", "Alex | Alarm on", "Kitchen | Inactivity alarm", "Alex | Alarm off",
				"Alex | Alarm on"), rows());
		host.click(R.id.btnCare);
		// Care off and video on leave only the video event.
		host.click(R.id.btnmyView);
		assertEquals(Arrays.asList("Living room | Motion capture | Video | >"), rows());
	}

	@Test
	public void filterButtonsLookOnExactlyWhileTheirFilterIsOn() throws Exception {
		openHistory(null, "demo.user", "demo1234");
		// At opening only the security button looks on.
		assertLooks(true, false, false);
		host.click(R.id.btnmyView);
		assertLooks(true, true, false);
		host.click(R.id.btnMycontrol);
		// Each button toggles only its own filter, so the other buttons keep their look.
		host.click(R.id.btnCare);
		assertLooks(false, true, true);
		screenshot("history-buttons");
		host.click(R.id.btnCare);
		assertLooks(false, true, false);
		host.click(R.id.btnmyView);
		host.click(R.id.btnCare);
		assertLooks(false, false, true);
	}

	@Test
	public void pullToRefreshReadsTheEventsAgainAndShowsNewOnes() throws Exception {
		openHistory(null, "alarm.user", "alarm1234");
		assertEquals("Sam | Alarm off", rows().get(0));
		// Meanwhile the alarm is answered on another phone and becomes an event.
		HttpURLConnection c = (HttpURLConnection) new URL(host.server.url() + "/service.svc/users/alarm.user/properties/5002/respondtoalarm/77")
				.openConnection();
		c.setRequestMethod("PUT");
		// Basic authentication: the user and password joined by a colon, in UTF-8, then Base64.
		c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("alarm.user:alarm1234".getBytes("UTF-8")));
		// Code 200 shows the service took the answer before the screen is pulled.
		assertEquals(200, c.getResponseCode());

		pull();
		// The four events become five once the refreshed list arrives.
		host.runUntil("the new event", 10000, () -> rows().size() == 5);
		assertEquals("Front door | Burglar alarm | Video", rows().get(0));
		// The refresh header has closed again when the refresh is done.
		assertFalse(host.texts().contains("Refreshing…"));
		screenshot("history-refreshed");
	}

	@Test
	public void failedFetchesShowAToastAndLeaveTheScreenWorking() throws Exception {
		// One user for each of the four history screens.
		String[][] users = { { "demo.user", "demo1234" }, { "secure.user", "secure1234" }, { "care.user", "care1234" }, { "view.user", "view1234" } };
		for (String[] user : users) {
			openHistory(null, user[0], user[1]);
			// Taken while the service still runs, to compare with the list after the failed
			// refresh.
			List<String> before = rows();
			// From here every request to the Host's server fails.
			host.server.stop();

			// Clears earlier toasts so that only the toast of this refresh counts.
			ShadowToast.reset();
			pull();
			host.runUntil("the refresh to fail", 10000, () -> ShadowToast.showedCustomToast(FAILED, R.id.tvToastHeader));
			// Lets the screen settle for 300 ms after the toast before the list is read.
			host.run(300);
			assertEquals(user[0], before, rows());
			assertFalse(user[0], host.texts().contains("Refreshing…"));

			// A failed refetch leaves the filters working on the events already read.
			if (!user[0].equals("view.user")) {
				ShadowToast.reset();
				// The Settings text of the history screen starts a refetch, which fails like the
				// pull did.
				host.click(R.id.txt_settings);
				host.runUntil("the refetch to fail", 10000, () -> ShadowToast.showedCustomToast(FAILED, R.id.tvToastHeader));
				host.run(300);
				// Turns off the filter that is on at opening (care on the care-only screen,
				// security elsewhere); an empty list shows the filters still respond.
				host.click(user[0].equals("care.user") ? R.id.btnCare : R.id.btnMycontrol);
				assertEquals(user[0], Arrays.asList(), rows());
			}

			// Opened again while the service is unreachable, the screen says so.
			host.pressBack();
			ShadowToast.reset();
			host.click(R.id.tvHistory);
			// The null check covers the moment after the tap when the home screen may still be in
			// front.
			host.runUntil("the load to fail", 10000, () -> host.top().findViewById(R.id.LayoutSpinner) != null
					&& host.top().findViewById(R.id.LayoutSpinner).getVisibility() == View.GONE);
			assertTrue(user[0], ShadowToast.showedCustomToast(FAILED, R.id.tvToastHeader));
			assertEquals(user[0], Arrays.asList(), rows());
		}
	}

	@Test
	public void viewHistoryShowsARefetchAfterAFailedLoad() throws Exception {
		host = new Host();
		host.signIn("view.user", "view1234");
		// The connection drops while the history opens and is back when Settings refetches.
		System.setProperty(FactoryClass.SERVER_PROPERTY, "http://127.0.0.1:1");
		host.click(R.id.tvHistory);
		host.runUntil("the load to fail", 10000, () -> host.top().findViewById(R.id.LayoutSpinner).getVisibility() == View.GONE);
		// Later requests go to the Host's server again.
		System.setProperty(FactoryClass.SERVER_PROPERTY, host.server.url());
		host.click(R.id.txt_settings);
		host.runUntil("the refetched events", 10000, () -> !rows().isEmpty());
		assertEquals(Arrays.asList("Living room | Motion capture | Video | >"), rows());
		// After the refetch the info button is usable.
		assertTrue(host.top().findViewById(R.id.btnInfo).isEnabled());
	}

	@Test
	public void viewHistoryStaysBehindItsHelp() throws Exception {
		Activity history = openHistory(null, "view.user", "view1234");
		host.click(R.id.btnInfo);
		host.waitFor(HHistorySrn.class, 5000);
		host.pressBack();
		// Back returns to the same history activity, not to a new one.
		assertEquals(history, host.waitFor(ViewHistoryScrn.class, 5000));
		assertTrue(host.top().findViewById(R.id.btnInfo).isEnabled());
	}

	@Test
	public void eventWithPicturesPlaysItsClip() throws Exception {
		Activity history = openHistory(null, "demo.user", "demo1234");
		host.click(R.id.btnmyView);
		// Rows index 1 is adapter position 2, because the refresh header sits at position 0.
		assertEquals("Living room | Motion capture | Video", rows().get(1));
		// A row without pictures opens nothing; the row below it plays.
		tap(1);
		tap(2);
		MediaPlayerView player = host.waitFor(MediaPlayerView.class, 5000);
		// The extras come from the event's fields: Mode 1, image number 500 and device sequence 2.
		assertEquals(1, player.getIntent().getIntExtra("Mode", -1));
		assertEquals("500", player.getIntent().getStringExtra("ImageNo"));
		assertEquals("2", player.getIntent().getStringExtra("DeviceSeq"));

		VideoView video = (VideoView) player.findViewById(R.id.VideoView);
		// The clip address is set after the player screen starts, so the test polls for it.
		host.runUntil("the clip", 10000, () -> shadowOf(video).getVideoURIString() != null);
		assertEquals(host.server.url() + "/clips/500.mp4", shadowOf(video).getVideoURIString());
		// The platform prepares the clip and hands it to the screen, which plays it.
		MediaPlayer media = new MediaPlayer();
		// ShadowMediaPlayer needs media info for this data source before prepare; the clip gets
		// 4000 ms of length and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(shadowOf(video).getVideoURIString()), new ShadowMediaPlayer.MediaInfo(4000, 0));
		media.setDataSource(shadowOf(video).getVideoURIString());
		media.prepare();
		// The test plays the platform's part and hands the prepared player to the screen's
		// listener.
		shadowOf(video).getOnPreparedListener().onPrepared(media);
		host.step();
		assertTrue(media.isPlaying());
		// No dialog is open, so playback raised no error.
		assertNull(host.dialog());
		screenshot("media");

		host.pressBack();
		assertEquals(history, host.waitFor(HistoryScrn.class, 5000));
		assertEquals("Living room | Motion capture | Video", rows().get(1));
		// Released only after the history screen is back.
		media.release();
	}

	@Test
	public void withoutCameraPermissionEventsShowNoMarkerAndDoNotPlay() throws Exception {
		Path data = Host.data(json -> {
			// Takes camera permission away from every user in the data.
			for (JsonElement u : json.getAsJsonArray("users")) {
				u.getAsJsonObject().addProperty("IsPermittedToViewCameras", false);
			}
		});
		openHistory(data, "view.user", "view1234");
		// The row loses both the Video text and the ">" marker.
		assertEquals(Arrays.asList("Living room | Motion capture"), rows());
		tap(1);
		// Tapping the row shows a toast instead of opening the player.
		assertTrue(ShadowToast.showedCustomToast("This video cannot be played.", R.id.tvToastHeader));
		host.run(300);
		// The history screen stays in front after the toast.
		assertEquals(ViewHistoryScrn.class, host.top().getClass());
	}

	@Test
	public void infoOpensHelpThatSwitchesTopicsAndBackReturnsToAWorkingHome() throws Exception {
		openHistory(null, "demo.user", "demo1234");
		host.click(R.id.btnInfo);
		host.waitFor(HHistorySrn.class, 5000);
		// Keeps the first topic's text to compare after switching topics.
		String topic = ((TextView) host.top().findViewById(R.id.textView1)).getText().toString();
		host.click(R.id.tvHistoryView);
		assertFalse(topic.equals(((TextView) host.top().findViewById(R.id.textView1)).getText().toString()));
		screenshot("help-video");
		host.pressBack();
		host.waitFor(HistoryScrn.class, 5000);
		// The history screen works again behind the help: its info button is enabled.
		assertTrue(host.top().findViewById(R.id.btnInfo).isEnabled());
		host.pressBack();
		host.waitFor(HomeScrn.class, 5000);
		host.click(R.id.tvHistory);
		host.waitFor(HistoryScrn.class, 5000);
	}

	/** Signs in (with a fresh host) and opens the history from the home screen's tile. */
	private Activity openHistory(Path data, String user, String password) throws Exception {
		// Only one host at a time: each call replaces the earlier one.
		if (host != null) {
			host.close();
		}
		started = System.currentTimeMillis();
		host = new Host(data);
		host.signIn(user, password);
		host.click(R.id.tvHistory);
		// Waits up to 15 s until the list is a PullToRefreshList and the spinner has gone; the
		// spinner alone would also be gone after a failed load.
		host.runUntil("the history", 15000, () -> host.top().findViewById(android.R.id.list) instanceof PullToRefreshList
				&& host.top().findViewById(R.id.LayoutSpinner).getVisibility() == View.GONE);
		return host.top();
	}

	/**
	 * Returns the first property of the named user. A missing user throws an AssertionError naming
	 * it, so a wrong data edit fails at once.
	 */
	private static JsonObject property(JsonObject data, String user) {
		for (JsonElement u : data.getAsJsonArray("users")) {
			if (u.getAsJsonObject().get("UserName").getAsString().equals(user)) {
				return u.getAsJsonObject().getAsJsonArray("properties").get(0).getAsJsonObject();
			}
		}
		throw new AssertionError(user);
	}

	private ListView list() {
		return (ListView) host.top().findViewById(android.R.id.list);
	}

	/**
	 * Builds the row with no view to reuse, so every call gives a fresh, unattached view.
	 */
	private View row(int position) {
		return list().getAdapter().getView(position, null, list());
	}

	/** The event rows as the adapter draws them, without their date and time (checked to be there). */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		// Skips the header views; a list without an adapter gives an empty list.
		for (int i = list().getHeaderViewsCount(); list().getAdapter() != null && i < list().getAdapter().getCount(); i++) {
			String row = String.join(" | ", shown(row(i)));
			// The date must follow at least one text and may be followed by more, as in "Kitchen |
			// Inactivity alarm | dd/MM/yyyy at HH:mm", which is kept as "Kitchen | Inactivity
			// alarm".
			assertTrue(row, row.matches(".* \\| " + DATE + "( \\|.*)?"));
			rows.add(row.replaceAll(" \\| " + DATE, ""));
		}
		return rows;
	}

	/** The texts of the visible views under a view that need not be attached. */
	private static List<String> shown(View v) {
		List<String> texts = new ArrayList<String>();
		// A view that is not VISIBLE hides everything under it; empty texts are skipped, and
		// children are read depth first in their order.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				texts.add(((TextView) v).getText().toString());
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					texts.addAll(shown(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return texts;
	}

	/** Taps the list at an adapter position (0 is the refresh header). */
	private void tap(int position) {
		// The row id passed is always 0; host.step() then runs the click's work.
		list().performItemClick(row(position), position, 0);
		host.step();
	}

	/** Drags the list down by 300 pixels from its top and lets go. */
	private void pull() {
		ListView list = list();
		// Every event shares the down time t, and the later events are offset from it so the drag
		// has a time line.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The moves go to y = 30, 70, … 310 in steps of 40, so the finger travels from 10 to 310,
		// which is 300 pixels.
		for (int y = 30; y <= 310; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 310, 0));
		host.step();
	}

	/** On = a blue background with white text; off = a white background with blue text. */
	private void assertLooks(boolean security, boolean video, boolean care) {
		int[] buttons = { R.id.btnMycontrol, R.id.btnmyView, R.id.btnCare };
		// The left and right buttons can be on in either of two blue shapes, the middle one in
		// one.
		int[][] on = { { R.drawable.left_border_blue, R.drawable.left_round_blue }, { R.drawable.middle_border_blue },
				{ R.drawable.right_border_blue, R.drawable.right_round_blue } };
		int[] off = { R.drawable.left_rounded_white, R.drawable.middle_background_white, R.drawable.right_rounded_white };
		boolean[] want = { security, video, care };
		for (int i = 0; i < 3; i++) {
			TextView button = (TextView) host.top().findViewById(buttons[i]);
			// The drawable resource that the background was created from.
			int background = shadowOf(button.getBackground()).getCreatedFromResId();
			boolean looksOn = false;
			for (int d : on[i]) {
				looksOn |= background == d;
			}
			String name = button.getText().toString();
			// A background that is neither an on shape nor the off shape fails here.
			assertTrue(name, looksOn || background == off[i]);
			assertEquals(name, want[i], looksOn);
			// The text colour must be white while on and the blue colour resource while off.
			assertEquals(name, host.app().getColor(want[i] ? R.color.white : R.color.proximuscolor), button.getCurrentTextColor());
		}
	}

	private void screenshot(String name) throws Exception {
		// Creates the folder first, since Host.screenshot writes into it.
		new File("target/screens").mkdirs();
		Host.screenshot(host.top().getWindow().getDecorView(), new File("target/screens/" + name + ".png"));
	}
}
