/*
 * Signs users in through Host and checks the full home screen: the session labels, the alarm text,
 * the three mode buttons with the panel PUT each one sends, a refused command and an offline
 * panel. Every test builds its own host, and close() after each test closes it. waitForMode is the
 * point where each test waits for the screen after a sign in or click, because the modes change
 * through calls to the Host's service.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class HomeScrnTest {

	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** The mode button drawn as the current mode (white text), enabled again once the screen is ready. */
	private void waitForMode(int button) {
		// A mode counts as shown once its button is enabled again and drawn in white text, within
		// 15 s.
		host.runUntil("mode " + button + " selected", 15000, () -> {
			TextView b = (TextView) host.top().findViewById(button);
			return b.isEnabled() && b.getCurrentTextColor() == host.app().getResources().getColor(R.color.white);
		});
	}

	@Test
	public void showsTheSessionAndTheModeButtonsSendTheirCommands() throws Exception {
		host = new Host();
		host.signIn("demo.user", "demo1234");
		waitForMode(R.id.btnDisarm);
		assertEquals("Alex", host.text(R.id.tvUser));
		assertEquals("Home", host.text(R.id.tvProperty));
		assertEquals(host.string(R.string.OK), host.text(R.id.tvStatusGateway));
		assertEquals(host.string(R.string.NoActiveAlarm), host.text(R.id.tvAlert));

		// Request prefix to which the PanelStatus and closing brace are added: 1 follows Armed, 2
		// follows Home and 0 follows Disarm.
		String panel = "PUT /service.svc/users/demo.user/properties/5001/devices/alarmpanel {\"__type\":\"AlarmPanelBCOM\",\"PanelStatus\":";
		host.click(R.id.btnArmed);
		waitForMode(R.id.btnArmed);
		assertTrue(host.sent(panel + "1}"));
		host.click(R.id.btnHome);
		waitForMode(R.id.btnHome);
		assertTrue(host.sent(panel + "2}"));
		host.click(R.id.btnDisarm);
		waitForMode(R.id.btnDisarm);
		assertTrue(host.sent(panel + "0}"));
	}

	@Test
	public void anActiveAlarmIsShownWithItsZone() throws Exception {
		host = new Host();
		host.signIn("alarm.user", "alarm1234");
		waitForMode(R.id.btnArmed);
		// The alert text joins the active alerts label, the location label and the zone name of
		// the alarm.
		assertEquals(host.string(R.string.ActiveAlerts) + ": " + host.string(R.string.Location1) + "-Front door", host.text(R.id.tvAlert));
	}

	@Test
	public void aRefusedCommandShowsTheDialogAndCloseReloadsThePanel() throws Exception {
		// A property whose panel the service does not know: it lists no panel and refuses every command.
		host = new Host(Host.data(data -> Host.property(data, "demo.user").remove("alarmPanel")));
		host.signIn("demo.user", "demo1234");
		waitForMode(R.id.btnDisarm);
		host.click(R.id.btnArmed);
		// Waits up to 15 s for the dialog with the request-cannot-be-processed text.
		host.waitForDialog(host.string(R.string.ReqstCantProcss), 15000);
		assertTrue(Host.texts(host.dialog().getWindow().getDecorView()).contains(host.string(R.string.InformationAlert)));
		// Closing the dialog reloads the panel, which shows Disarm again.
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitForMode(R.id.btnDisarm);
	}

	@Test
	public void anOfflinePanelIsShownAndItsModeButtonsAreOff() throws Exception {
		host = new Host(Host.data(data -> Host.property(data, "demo.user").getAsJsonObject("alarmPanel").addProperty("IsPanelOffline", true)));
		host.signIn("demo.user", "demo1234");
		// Waits until the status shows offline and the progress bar has stopped, so the buttons
		// are checked in their final state.
		host.runUntil("the panel status", 15000, () -> host.text(R.id.tvStatusGateway).equals(host.string(R.string.PanelIsOffline))
				&& host.top().findViewById(R.id.pbhome).getVisibility() != View.VISIBLE);
		assertFalse(host.top().findViewById(R.id.btnArmed).isEnabled());
		assertFalse(host.top().findViewById(R.id.btnHome).isEnabled());
		assertFalse(host.top().findViewById(R.id.btnDisarm).isEnabled());
	}
}
