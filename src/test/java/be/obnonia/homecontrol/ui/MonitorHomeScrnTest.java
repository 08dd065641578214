/*
 * Checks the security-only home screen, which confirms each mode command by reading the panel list
 * again. Tests sign in, wait with waitForMode, click mode buttons and look at the slice of the
 * server's request log written since the click. panelReports changes the mode the panel reports
 * through the session's FactoryClass instance, so a test can make the panel switch late.
 * Acknowledging an active alarm on disarm and the refused command are covered too.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.obnonia.model.FactoryClass;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class MonitorHomeScrnTest {

	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** The mode button drawn as the current mode (white text), enabled again once the screen is ready. */
	private void waitForMode(int button, long timeoutMs) {
		// Same test as on the full home screen, with its timeout given by the caller.
		host.runUntil("mode " + button + " selected", timeoutMs, () -> {
			TextView b = (TextView) host.top().findViewById(button);
			return b.isEnabled() && b.getCurrentTextColor() == host.app().getResources().getColor(R.color.white);
		});
	}

	@Test
	public void showsTheSessionAndConfirmsEachCommandByReadingThePanelAgain() throws Exception {
		host = new Host();
		host.signIn("secure.user", "secure1234");
		waitForMode(R.id.btnHome, 15000);
		assertEquals("Robin", host.text(R.id.tvUser));
		assertEquals("House", host.text(R.id.tvProperty));
		assertEquals(host.string(R.string.OK), host.text(R.id.tvStatusGateway));
		assertEquals(host.string(R.string.NoActiveAlarm), host.text(R.id.tvAlert));

		String panel = "PUT /service.svc/users/secure.user/properties/5003/devices/alarmpanel {\"__type\":\"AlarmPanelBCOM\",\"PanelStatus\":";
		int[] buttons = { R.id.btnDisarm, R.id.btnArmed, R.id.btnHome };
		// The loop index is the PanelStatus sent: 0 follows Disarm, 1 Armed and 2 Home.
		for (int mode = 0; mode < 3; mode++) {
			// Log size before the click, so only this command's requests are looked at.
			int before = host.server.requests().size();
			host.click(buttons[mode]);
			waitForMode(buttons[mode], 15000);
			List<String> requests = host.server.requests().subList(before, host.server.requests().size());
			// The first request after the click is the PUT with the mode.
			assertTrue(requests.get(0).startsWith(panel + mode + "}"));
			// The panel read by the request itself, then the screen's own read that confirms it.
			assertEquals(2, requests.stream().filter(r -> r.contains("/devices/alarmpanels")).count());
		}
	}

	@Test
	public void aPanelSlowToSwitchGetsItsThreeReadsAfterEarlierCommandsWereConfirmed() throws Exception {
		host = new Host();
		host.signIn("secure.user", "secure1234");
		waitForMode(R.id.btnHome, 15000);
		host.click(R.id.btnDisarm);
		waitForMode(R.id.btnDisarm, 15000);
		host.click(R.id.btnArmed);
		waitForMode(R.id.btnArmed, 15000);

		// The panel takes its time to switch to Home: the screen's first read still finds it armed.
		String panels = "GET /service.svc/users/secure.user/properties/5003/devices/alarmpanels";
		int before = host.server.requests().size();
		host.click(R.id.btnHome);
		// Waits for the panel list GET that the command itself makes.
		host.runUntil("the command", 10000, () -> requestsSince(before).stream().anyMatch(r -> r.startsWith(panels)));
		// The panel goes back to armed, so the screen's first read still finds it armed.
		panelReports(1);
		// Log position after the revert, from which the screen's own read is looked for.
		int reverted = host.server.requests().size();
		host.runUntil("the screen's first read", 15000, () -> requestsSince(reverted).stream().anyMatch(r -> r.startsWith(panels)));
		// Only after that read does the panel report Home, which later reads find.
		panelReports(2);
		waitForMode(R.id.btnHome, 15000);
		// The slow switch ends in Home without any dialog.
		assertTrue(host.dialog() == null);
	}

	private List<String> requestsSince(int index) {
		// A view of the log from the given index to its end.
		List<String> requests = host.server.requests();
		return requests.subList(index, requests.size());
	}

	/** The mode the alarm panel reports from now on, as it switches by itself. */
	private void panelReports(int mode) throws Exception {
		// Puts an AlarmPanelBCOM body with the given PanelStatus through FactoryClass; the test
		// relies on later panel reads reporting that mode.
		FactoryClass.getInstance().putRequest("https://api.homealarm.example/service.svc/users/secure.user/properties/5003/devices/alarmpanel",
				new JSONObject().put("__type", "AlarmPanelBCOM").put("PanelStatus", mode));
	}

	@Test
	public void disarmingDuringAnActiveAlarmAcknowledgesIt() throws Exception {
		host = new Host(Host.data(data -> {
			JsonArray services = new JsonArray();
			// Gives alarm.user a single service before sign in, so the active alarm is handled by
			// this screen.
			services.add(1);
			Host.property(data, "alarm.user").add("services", services);
		}));
		host.signIn("alarm.user", "alarm1234");
		waitForMode(R.id.btnArmed, 15000);
		assertEquals(host.string(R.string.ActiveAlerts) + ": " + host.string(R.string.Location1) + "-Front door", host.text(R.id.tvAlert));

		host.click(R.id.btnDisarm);
		// Disarming during the alarm acknowledges alarm 77 with a PUT to respondtoalarm.
		host.runUntil("the alarm to be acknowledged", 10000, () -> host.sent("PUT /service.svc/users/alarm.user/properties/5002/respondtoalarm/77"));
		// The spinner stays up while the screen waits.
		assertEquals(View.VISIBLE, host.top().findViewById(R.id.LayoutSpinner).getVisibility());
		host.pressBack();
		// Back during the wait opens no dialog.
		assertTrue(host.dialog() == null);

		// The screen waits a fixed 30 s before it reads the panel and the alarms again.
		host.runUntil("no active alarm", 45000, () -> host.text(R.id.tvAlert).equals(host.string(R.string.NoActiveAlarm)));
		waitForMode(R.id.btnDisarm, 15000);
		assertEquals(View.GONE, host.top().findViewById(R.id.LayoutSpinner).getVisibility());
	}

	@Test
	public void aRefusedDisarmDuringAnActiveAlarmGivesTheScreenBackOnClose() throws Exception {
		host = new Host(Host.data(data -> {
			JsonArray services = new JsonArray();
			services.add(1);
			Host.property(data, "alarm.user").add("services", services);
			// Without a panel the screen starts disarmed and every command is refused.
			Host.property(data, "alarm.user").remove("alarmPanel");
		}));
		host.signIn("alarm.user", "alarm1234");
		waitForMode(R.id.btnDisarm, 15000);
		host.click(R.id.btnDisarm);
		host.waitForDialog(host.string(R.string.ReqstCantProcss), 15000);
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitForMode(R.id.btnDisarm, 15000);
		// Closing the dialog takes the spinner away.
		assertEquals(View.GONE, host.top().findViewById(R.id.LayoutSpinner).getVisibility());
		host.pressBack();
		// Back now reaches the exit dialog, so the screen responds again.
		host.waitForDialog(host.string(R.string.DoYouWantExit), 5000);
	}

	@Test
	public void aRefusedCommandShowsTheDialogAndCloseReloadsThePanel() throws Exception {
		// A property whose panel the service does not know: it lists no panel and refuses every command.
		host = new Host(Host.data(data -> Host.property(data, "secure.user").remove("alarmPanel")));
		host.signIn("secure.user", "secure1234");
		waitForMode(R.id.btnDisarm, 15000);
		host.click(R.id.btnArmed);
		host.waitForDialog(host.string(R.string.ReqstCantProcss), 15000);
		assertTrue(Host.texts(host.dialog().getWindow().getDecorView()).contains(host.string(R.string.InformationAlert)));
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitForMode(R.id.btnDisarm, 15000);
	}
}
