/*
 * Tests the smart plug list reached from the alarm screen: the rows shown, switching a plug until
 * the zone data confirms it, an unreachable plug and an offline panel. It also covers polling
 * after many switches, leaving while the list loads, and plugs below the visible rows. Helpers
 * find a row by its name text, tap its toggle, and wait until the spinner is gone and the list has
 * rows. power reads a zone's PowerStatus from FactoryClass, so each UI result is checked against
 * the server state.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.obnonia.model.FactoryClass;
import com.obnonia.model.ZoneElement;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class SmartPlugScrnTest {

	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** Opens the smart plug screen as tapSmartPlug does and waits for the list. */
	private void open(String user, String password) {
		tapSmartPlug(user, password);
		settle();
	}

	/** Signs in, opens the alarm screen from the Security tile and taps its smart plug row. */
	private void tapSmartPlug(String user, String password) {
		host.signIn(user, password);
		host.click(R.id.tvSecurity);
		host.waitFor(AlarmScrn.class, 10000);
		// The progress bar and the spinner must both be gone before the smart plug row is tapped;
		// then 300 ms more are run.
		host.runUntil("the alarm screen to load", 20000, () -> !host.shown(R.id.progressbar2) && !host.shown(R.id.LayoutSpinner));
		host.run(300);
		host.click(R.id.tvSmartPlug);
		host.waitFor(SmartPlugScrn.class, 5000);
	}

	private void settle() {
		// Settled means no spinner and at least one drawn row. Confirming a switch can take many
		// polls, hence 30 seconds.
		host.runUntil("the smart plug list to settle", 30000, () -> !host.shown(R.id.LayoutSpinner) && list().getChildCount() > 0);
		host.run(300);
	}

	private ListView list() {
		return (ListView) host.top().findViewById(android.R.id.list);
	}

	/**
	 * Only rows the ListView has drawn are searched. A row scrolled out of view is not found, and
	 * the error then carries host.describe().
	 */
	private View row(String name) {
		for (int i = 0; i < list().getChildCount(); i++) {
			View row = list().getChildAt(i);
			if (((TextView) row.findViewById(R.id.tvName)).getText().toString().equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no row " + name + " on " + host.describe());
	}

	private ToggleButton toggle(String name) {
		return (ToggleButton) row(name).findViewById(R.id.btnSmartPlug);
	}

	private int nameColour(String name) {
		return ((TextView) row(name).findViewById(R.id.tvName)).getCurrentTextColor();
	}

	/**
	 * One Host step after the click makes its immediate effects, such as the spinner, visible to
	 * the next assert.
	 */
	private void tap(String name) {
		toggle(name).performClick();
		host.step();
	}

	/**
	 * Returns the PowerStatus string, "true" or "false" in these tests, of the zone with that
	 * number among the panel device's zones.
	 */
	private static String power(String zoneNo) throws Exception {
		for (ZoneElement zone : FactoryClass.getInstance().getPropertyZones(true, FactoryClass.PanelDeviceSeqId, true).Zones) {
			if (zone.PropertyZoneNo.equals(zoneNo)) {
				return zone.PowerStatus;
			}
		}
		throw new AssertionError("no zone " + zoneNo);
	}

	@Test
	public void listsEveryPlugAndSwitchesOneConfirmedByReadingTheZones() throws Exception {
		host = new Host();
		open("demo.user", "demo1234");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list().getChildCount(); i++) {
			rows.addAll(Host.texts(list().getChildAt(i)));
		}
		// Each row gives its toggle text, name and room, in view order.
		assertEquals(Arrays.asList("ON", "Lamp", "Living room", "OFF", "Heater", "Bedroom"), rows);
		// A plug that is on shows its name in black, an off plug in light gray.
		assertEquals(host.app().getColor(R.color.black), nameColour("Lamp"));
		assertEquals(host.app().getColor(R.color.lightGray), nameColour("Heater"));
		tap("Heater");
		// The spinner appears as soon as the switch is sent and stays until the new state is
		// confirmed.
		assertTrue(host.shown(R.id.LayoutSpinner));
		settle();
		assertTrue(toggle("Heater").isChecked());
		assertEquals(host.app().getColor(R.color.black), nameColour("Heater"));
		// Heater is zone 4 in the server data.
		assertEquals("true", power("4"));
	}

	@Test
	public void unreachablePlugIsRefusedWithItsMessage() throws Exception {
		host = new Host();
		// The Heater of secure.user cannot be reached, so the switch is refused with a dialog, and
		// the toggle and zone 4 stay off.
		open("secure.user", "secure1234");
		tap("Heater");
		host.waitForDialog(host.string(R.string.SmartPlugIsOffline), 5000);
		assertFalse(toggle("Heater").isChecked());
		assertEquals("false", power("4"));
	}

	@Test
	public void offlinePanelShowsOnTheAlarmScreenAndRefusesEveryPlug() throws Exception {
		// Sets IsPanelOffline on the first property of the first user in the data.
		host = new Host(Host.data(data -> data.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("properties").get(0)
				.getAsJsonObject().getAsJsonObject("alarmPanel").addProperty("IsPanelOffline", true)));
		host.signIn("demo.user", "demo1234");
		host.click(R.id.tvSecurity);
		host.waitFor(AlarmScrn.class, 10000);
		host.runUntil("the alarm screen to load", 20000, () -> !host.shown(R.id.progressbar2) && !host.shown(R.id.LayoutSpinner));
		assertEquals(host.string(R.string.PanelIsOffline), ((TextView) host.top().findViewById(R.id.tvAlert)).getText().toString());
		// The arm button is disabled while the panel is offline.
		assertFalse(host.top().findViewById(R.id.btnArmed).isEnabled());
		host.click(R.id.tvSmartPlug);
		host.waitFor(SmartPlugScrn.class, 5000);
		settle();
		tap("Lamp");
		Dialog dialog = host.waitForDialog(host.string(R.string.ReqstCantProcss), 5000);
		// The refusal dialog names the cause in its body, found among all texts of its window.
		assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(host.string(R.string.PanelIsOffline)));
		// Lamp, zone 3, stays on in both the toggle and the zone data.
		assertTrue(toggle("Lamp").isChecked());
		assertEquals("true", power("3"));
	}

	/** Six confirmed switches used to leave the shared poll count at 6, so the seventh gave up after one poll. */
	@Test
	public void aSwitchAfterConfirmedOnesStillGetsItsSevenPolls() throws Exception {
		host = new Host();
		open("demo.user", "demo1234");
		// Six switches of Lamp, each waited for until confirmed, before the seventh.
		for (int i = 0; i < 6; i++) {
			tap("Lamp");
			settle();
		}
		tap("Lamp");
		// Waits until the zone shows off, so the command has reached the plug but the screen has
		// not yet confirmed it.
		host.runUntil("the switch-off to reach the plug", 10000, () -> {
			try {
				return power("3").equals("false");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// Someone switches the plug back on at the plug before the screen reads the zones.
		FactoryClass.getInstance().SetSmartPlugState(true, "1", "3", "1");
		// The plug now reads on again, so no poll can confirm the switch-off. After ten seconds
		// the spinner must still show, meaning the screen is still polling.
		host.run(10000);
		assertTrue(host.shown(R.id.LayoutSpinner));
	}

	/** Back while the list loaded skipped the stop of the reload chain; the reply started it and it reloaded behind the alarm screen. */
	@Test
	public void backWhileTheListLoadsEndsItsReloads() throws Exception {
		// Adds zone 5 with sensor type 46 to demo.user's property. The assert counts requests to
		// that zone's currentusage path.
		host = new Host(Host.data(data -> Host.property(data, "demo.user").getAsJsonArray("zones").add(JsonParser.parseString(
				"{\"PropertyZoneNo\": \"5\", \"PropertyZoneDescription\": \"Fan\", \"SensorType\": \"46\", \"RoomName\": \"Hall\", \"PowerStatus\": \"false\", \"CommsStatus\": true}"))));
		tapSmartPlug("demo.user", "demo1234");
		// Back right after the screen opens and before settle, so the list is still loading.
		host.pressBack();
		host.waitFor(AlarmScrn.class, 5000);
		host.run(20000);
		// Only one currentusage request for zone 5 may reach the server, even after 20 seconds
		// spent behind the alarm screen.
		assertEquals(1, host.server.requests().stream().filter(r -> r.contains("/zones/5/currentusage")).count());
	}

	@Test
	public void switchesPlugsOnAndOffWhenMoreThanFitScrolledOrNot() throws Exception {
		host = new Host(Host.data(data -> {
			JsonArray zones = Host.property(data, "demo.user").getAsJsonArray("zones");
			// Seven more plugs, zones 5 to 11 with sensor type 29. With Lamp and Heater the list
			// has nine rows, more than it draws at once.
			for (int no = 5; no <= 11; no++) {
				zones.add(JsonParser.parseString("{\"PropertyZoneNo\": \"" + no + "\", \"PropertyZoneDescription\": \"Plug " + no
						+ "\", \"SensorType\": \"29\", \"RoomName\": \"Hall\", \"PowerStatus\": \"false\", \"CommsStatus\": true}"));
			}
		}));
		open("demo.user", "demo1234");
		assertTrue(list().getChildCount() < 9);
		// Index 8 is the last row, Plug 11, and one step lays the list out so that row is drawn.
		list().setSelection(8);
		host.step();
		tap("Plug 11");
		settle();
		assertEquals("true", power("11"));
		// Row 8 is brought into view again after the reload, and its toggle must show the
		// confirmed state.
		list().setSelection(8);
		host.step();
		assertTrue(toggle("Plug 11").isChecked());
		// Back at the top, Lamp, zone 3 and on, is switched off the same way.
		list().setSelection(0);
		host.step();
		tap("Lamp");
		settle();
		assertEquals("false", power("3"));
		assertFalse(toggle("Lamp").isChecked());
	}
}
