/*
 * Drives the alarm screen through Host. Each test builds its own Host, optionally from edited
 * server data, then signs in, taps the Security tile and waits for the screen to settle before
 * acting. Results are checked twice: on the screen through view ids and string resources, and on
 * the server through FactoryClass reads of the panel, active alarms and zones. Failures come from
 * stopping the server or from pointing the homecontrol.server property at an address where
 * commands fail.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.ToggleButton;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.obnonia.model.AlarmPanel;
import com.obnonia.model.FactoryClass;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class AlarmScrnTest {

	/**
	 * Made by each test, so that test can choose the server data it starts from; close() shuts it
	 * after every test.
	 */
	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** Signs in, taps the home screen's Security tile and waits until the alarm screen has loaded. */
	private void open(String user, String password) {
		host.signIn(user, password);
		host.click(R.id.tvSecurity);
		host.waitFor(AlarmScrn.class, 10000);
		settle();
	}

	/**
	 * Runs until the load or command in progress is over (no busy indicator showing), then a
	 * moment more, as a user takes before the next tap.
	 */
	private void settle() {
		// Both indicators must be hidden in the same check, so a command that ends and then starts
		// a reload is not taken as settled between the two.
		host.runUntil("the alarm screen to settle", 40000, () -> !host.shown(R.id.progressbar2) && !host.shown(R.id.LayoutSpinner));
		host.run(300);
	}

	private boolean checked(int id) {
		// Casts to ToggleButton, so the id must name one on the screen that is on top.
		return ((ToggleButton) host.top().findViewById(id)).isChecked();
	}

	/** The label of the arm button drawn as the current mode (white text on blue). */
	private String mode() {
		// Only the current mode's button is expected in white; the first match wins, and null
		// means none is white, which fails any equality check against a label.
		for (int id : new int[] { R.id.btnArmed, R.id.btnHome, R.id.btnDisarm }) {
			Button b = (Button) host.top().findViewById(id);
			if (b.getCurrentTextColor() == host.app().getColor(R.color.white)) {
				return b.getText().toString();
			}
		}
		return null;
	}

	/**
	 * Reads through the app's own client layer, so assertions check what the server stored rather
	 * than what the screen shows.
	 */
	private static AlarmPanel panel() throws Exception {
		return FactoryClass.getInstance().getAlarmPanel(true);
	}

	private static String plugPower() throws Exception {
		// Power status of the first zone read for the panel device; with onePlug data the tests
		// treat it as the remaining plug, stored as text "true" or "false".
		return FactoryClass.getInstance().getPropertyZones(true, FactoryClass.PanelDeviceSeqId, true).Zones.get(0).PowerStatus;
	}

	/** demo.user with the Lamp as its only smart plug. */
	private static Path onePlug(boolean reachable) throws Exception {
		return Host.data(data -> {
			// Relies on demo.user being the first user in the data and Home its first property.
			JsonObject home = data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("properties").get(0).getAsJsonObject();
			JsonArray zones = home.getAsJsonArray("zones");
			// Removing index 3 first leaves index 2 in place, so the next line still edits the
			// zone it means to.
			zones.remove(3);
			// CommsStatus decides whether the remaining plug answers; with false the screen is
			// expected to refuse the switch with SmartPlugIsOffline.
			zones.get(2).getAsJsonObject().addProperty("CommsStatus", reachable);
		});
	}

	@Test
	public void showsThePropertyTheModeTheSirenAndTheSmartPlugRow() throws Exception {
		host = new Host();
		open("demo.user", "demo1234");
		assertEquals("Home", host.text(R.id.tvPropertyName));
		assertEquals(host.string(R.string.NoIncident), host.text(R.id.tvAlert));
		assertEquals(host.string(R.string.Off), mode());
		assertTrue(checked(R.id.btnSiren));
		// With more than one smart plug the row reads SmartPlugs, shows an arrow to the list and
		// hides the inline toggle, unlike the one-plug tests below.
		assertEquals(host.string(R.string.SmartPlugs), host.text(R.id.tvSmartPlug));
		assertTrue(host.shown(R.id.imgRightArrow));
		assertFalse(host.shown(R.id.btnSmartPlug));
	}

	@Test
	public void activeAlarmShowsTheIncidentWithItsDateTimeTypeAndLocation() throws Exception {
		// The incident is expected five minutes before the data is served; taking the time before
		// and after the Host starts lets a minute or day change pass, e.g. starting across
		// 12:00:59 to 12:01:00 accepts 11:55 or 11:56.
		long before = System.currentTimeMillis() - 5 * 60000;
		host = new Host();
		long after = System.currentTimeMillis() - 5 * 60000;
		open("alarm.user", "alarm1234");
		assertTrue(host.shown(R.id.btnViewIncident));
		assertEquals("", host.text(R.id.toggle_arrow));
		assertEquals("Flat", host.text(R.id.tvPropertyName));
		assertEquals(host.string(R.string.Armed), mode());
		assertTrue(Arrays.asList(format("dd MMM yyyy", before), format("dd MMM yyyy", after)).contains(host.text(R.id.tvDate)));
		assertTrue(Arrays.asList(format("HH:mm", before), format("HH:mm", after)).contains(host.text(R.id.tvTime)));
		assertEquals(host.string(R.string.Burgular), host.text(R.id.tvType));
		assertEquals("FRONT DOOR", host.text(R.id.tvLocation));
	}

	private static String format(String pattern, long ms) {
		// Formats in the default locale, the same locale the screen's text is expected in, so the
		// comparison holds on any machine.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(ms));
	}

	@Test
	public void armAwayArmHomeAndDisarmAreConfirmedByReadingThePanel() throws Exception {
		host = new Host();
		open("demo.user", "demo1234");
		// Each pair is a button and the PanelStatus the server must hold after it: away 1, home 2,
		// disarm 0, ending where the panel began.
		int[][] steps = { { R.id.btnArmed, 1 }, { R.id.btnHome, 2 }, { R.id.btnDisarm, 0 } };
		for (int[] step : steps) {
			host.click(step[0]);
			// Checked before settle, so the command is seen to have started before its end is
			// waited for.
			assertTrue(host.shown(R.id.progressbar2));
			settle();
			assertEquals(host.text(step[0]), mode());
			assertEquals(step[1], panel().PanelStatus);
		}
	}

	@Test
	public void refusedCommandShowsReqstCantProcssAndLeavesTheModeAsItWas() throws Exception {
		host = new Host();
		open("demo.user", "demo1234");
		// With the server stopped the arm command fails; after OK on ReqstCantProcss the mode must
		// still be Off and the arm button enabled.
		host.server.stop();
		host.click(R.id.btnArmed);
		host.waitForDialog(host.string(R.string.ReqstCantProcss), 10000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(host.string(R.string.Off), mode());
		assertTrue(host.top().findViewById(R.id.btnArmed).isEnabled());
	}

	@Test
	public void disarmDuringAnIncidentAlsoAcknowledgesIt() throws Exception {
		host = new Host();
		open("alarm.user", "alarm1234");
		host.click(R.id.btnDisarm);
		// The incident button leaves the view tree only once the acknowledged screen has reloaded;
		// waiting on that covers a slow reload.
		host.runUntil("the screen without the incident", 60000, () -> host.top().findViewById(R.id.btnViewIncident) == null);
		settle();
		assertEquals(host.string(R.string.NoIncident), host.text(R.id.tvAlert));
		assertEquals(host.string(R.string.Off), mode());
		assertEquals(0, panel().PanelStatus);
		assertEquals(0, FactoryClass.getInstance().getActiveAlarm(true, 0).AlarmLength);
		// The disarm marked a panel poll as stopping although none ran, so the next command never polled.
		host.click(R.id.btnArmed);
		// The arm after the disarm must run its panel poll through to confirmation, ending Armed
		// with PanelStatus 1.
		settle();
		assertEquals(host.string(R.string.Armed), mode());
		assertEquals(1, panel().PanelStatus);
	}

	@Test
	public void sirenOffAndOnAreConfirmedByReadingThePanel() throws Exception {
		host = new Host();
		open("demo.user", "demo1234");
		host.click(R.id.btnSiren);
		settle();
		assertFalse(checked(R.id.btnSiren));
		// The server holds SirenAlarmLength as text: "0" with the siren off and "3" with it on in
		// this data.
		assertEquals("0", panel().SirenAlarmLength);
		host.click(R.id.btnSiren);
		settle();
		assertTrue(checked(R.id.btnSiren));
		assertEquals("3", panel().SirenAlarmLength);
	}

	/** Six confirmed commands used to leave the shared poll count at 6, so the seventh gave up after one poll. */
	@Test
	public void aCommandAfterConfirmedOnesStillGetsItsSevenPolls() throws Exception {
		host = new Host();
		open("demo.user", "demo1234");
		// Six toggles, each confirmed by settle, leave the siren where it began, on, so the
		// seventh tap turns it off.
		for (int i = 0; i < 6; i++) {
			host.click(R.id.btnSiren);
			settle();
		}
		host.click(R.id.btnSiren);
		// Waits on the server, not the screen, so the reset below lands while the screen is still
		// polling for confirmation.
		host.runUntil("the siren-off command to reach the panel", 10000, () -> {
			try {
				return panel().SirenAlarmLength.equals("0");
			} catch (Exception e) {
				// Conditions given to runUntil cannot throw checked exceptions, so a failed read
				// becomes an assertion failure.
				throw new AssertionError(e);
			}
		});
		// Someone at the keypad puts the siren back on before the screen reads the panel.
		FactoryClass.getInstance().PutAlarm(true, 3, false);
		// Eight seconds with the panel never confirming off: the screen must still be polling,
		// busy indicator up and no dialog, rather than giving up.
		host.run(8000);
		assertNull(host.dialog());
		assertTrue(host.shown(R.id.progressbar2));
	}

	@Test
	public void singleSmartPlugSwitchesOnTheAlarmScreen() throws Exception {
		host = new Host(onePlug(true));
		open("demo.user", "demo1234");
		assertEquals(host.string(R.string.SmartPlug), host.text(R.id.tvSmartPlug));
		assertFalse(host.shown(R.id.imgRightArrow));
		assertTrue(checked(R.id.btnSmartPlug));
		host.click(R.id.btnSmartPlug);
		settle();
		assertFalse(checked(R.id.btnSmartPlug));
		assertEquals("false", plugPower());
	}

	@Test
	public void unreachableSingleSmartPlugIsRefusedWithItsMessage() throws Exception {
		host = new Host(onePlug(false));
		open("demo.user", "demo1234");
		host.click(R.id.btnSmartPlug);
		host.waitForDialog(host.string(R.string.SmartPlugIsOffline), 5000);
		assertTrue(checked(R.id.btnSmartPlug));
		assertEquals("true", plugPower());
	}

	@Test
	public void failedSmartPlugCommandShowsReqstCantProcssAndFreesTheScreen() throws Exception {
		host = new Host(onePlug(true));
		open("demo.user", "demo1234");
		host.server.stop();
		host.click(R.id.btnSmartPlug);
		host.waitForDialog(host.string(R.string.ReqstCantProcss), 10000);
		assertTrue(checked(R.id.btnSmartPlug));
		assertFalse(host.shown(R.id.progressbar2));
		assertTrue(host.top().findViewById(R.id.btnArmed).isEnabled());
	}

	/** The failed command left the plug's stored state switched, so the next tap sent "on" again. */
	@Test
	public void smartPlugSwitchesOffOnATapAfterAFailedCommand() throws Exception {
		host = new Host(onePlug(true));
		open("demo.user", "demo1234");
		// Points the client at an address where the command fails, leaving the server running so
		// it can be restored for the second tap.
		System.setProperty("homecontrol.server", "http://127.0.0.1:1");
		host.click(R.id.btnSmartPlug);
		host.waitForDialog(host.string(R.string.ReqstCantProcss), 10000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		// Restores the real address; the next tap must send off, leaving the toggle unchecked and
		// the stored power "false".
		System.setProperty("homecontrol.server", host.server.url());
		host.click(R.id.btnSmartPlug);
		settle();
		assertFalse(checked(R.id.btnSmartPlug));
		assertEquals("false", plugPower());
	}

	@Test
	public void viewIncidentAcknowledgesTheAlarmAndReloadsWithoutIt() throws Exception {
		host = new Host();
		open("alarm.user", "alarm1234");
		host.click(R.id.btnViewIncident);
		host.runUntil("the screen without the incident", 60000, () -> host.top().findViewById(R.id.btnViewIncident) == null);
		settle();
		assertEquals(host.string(R.string.NoIncident), host.text(R.id.tvAlert));
		assertEquals(0, FactoryClass.getInstance().getActiveAlarm(true, 0).AlarmLength);
	}

	/** Back while the screen loaded skipped the stop of the refresh chain; the load started it and it reloaded behind the home screen. */
	@Test
	public void backWhileTheScreenLoadsEndsItsRefresh() throws Exception {
		host = new Host();
		host.signIn("demo.user", "demo1234");
		host.click(R.id.tvSecurity);
		host.waitFor(AlarmScrn.class, 10000);
		host.pressBack();
		host.waitFor(HomeScrn.class, 5000);
		// Thirty seconds on the home screen give any refresh still running time to call the zones
		// endpoint again; only the one load from opening the screen may appear.
		host.run(30000);
		assertEquals(1, host.server.requests().stream().filter(r -> r.contains("/zones?")).count());
	}

	@Test
	public void userWithoutSecurityServiceSeesNoSecurityService() throws Exception {
		host = new Host(Host.data(data -> data.getAsJsonObject("serviceTypes").getAsJsonObject("1").addProperty("SubscriptionID", 0)));
		host.signIn("demo.user", "demo1234");
		host.click(R.id.tvSecurity);
		host.waitFor(AlarmScrn.class, 10000);
		host.waitForDialog(host.string(R.string.NoSecurityService), 10000);
		assertTrue(host.shown(R.id.dimAlarmlayout));
	}

	@Test
	public void helpScreensAndSettingsOpenAndBackReturnsToAWorkingHomeScreen() throws Exception {
		host = new Host();
		open("demo.user", "demo1234");
		host.click(R.id.btnInfo);
		host.waitFor(HAlarmSrn.class, 5000);
		host.click(R.id.tvSiren);
		assertEquals(host.string(R.string.HelpSiren), host.text(R.id.textView1));
		host.pressBack();
		host.waitFor(AlarmScrn.class, 5000);
		host.click(R.id.tvSmartPlug);
		host.waitFor(SmartPlugScrn.class, 5000);
		host.click(R.id.btnInfo);
		host.waitFor(HSmartPlugScrn.class, 5000);
		host.click(R.id.tvControlbtn);
		assertEquals(host.string(R.string.HelpMultipleSmartPlug), host.text(R.id.textView1));
		host.pressBack();
		host.waitFor(SmartPlugScrn.class, 5000);
		host.pressBack();
		host.waitFor(AlarmScrn.class, 5000);
		settle();
		host.click(R.id.txt_settings);
		host.waitFor(SettingsScrn.class, 5000);
		host.pressBack();
		host.waitFor(AlarmScrn.class, 5000);
		settle();
		host.pressBack();
		host.waitFor(HomeScrn.class, 5000);
		// The Security tile is disabled until the home screen has reloaded, so the tap waits for
		// it to be enabled.
		host.runUntil("the home screen's tiles", 20000, () -> host.top().findViewById(R.id.tvSecurity).isEnabled());
		host.click(R.id.tvSecurity);
		host.waitFor(AlarmScrn.class, 10000);
		settle();
		assertEquals("Home", host.text(R.id.tvPropertyName));
	}

	@Test
	public void incidentHelpOpensFromTheInfoButtonAndSwitchesTopic() throws Exception {
		host = new Host();
		open("alarm.user", "alarm1234");
		host.click(R.id.btnInfo);
		host.waitFor(HViewIncidentSrn.class, 5000);
		host.click(R.id.tvEvent);
		assertEquals(host.string(R.string.HelpEvent), host.text(R.id.textView1));
		host.pressBack();
		host.waitFor(AlarmScrn.class, 5000);
		// Back from incident help must return to an alarm screen whose info button accepts taps
		// again.
		assertTrue(host.top().findViewById(R.id.btnInfo).isEnabled());
	}
}
