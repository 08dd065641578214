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

	private String string(int id) {
		return host.app().getString(id);
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/** The mode button drawn as the current mode (white text), enabled again once the screen is ready. */
	private void waitForMode(int button) {
		host.runUntil("mode " + button + " selected", 15000, () -> {
			TextView b = (TextView) host.top().findViewById(button);
			return b.isEnabled() && b.getCurrentTextColor() == host.app().getResources().getColor(R.color.white);
		});
	}

	private boolean sent(String request) {
		return host.server.requests().stream().anyMatch(r -> r.startsWith(request));
	}

	@Test
	public void showsTheSessionAndTheModeButtonsSendTheirCommands() throws Exception {
		host = new Host();
		host.signIn("demo.user", "demo1234");
		waitForMode(R.id.btnDisarm);
		assertEquals("Alex", text(R.id.tvUser));
		assertEquals("Home", text(R.id.tvProperty));
		assertEquals(string(R.string.OK), text(R.id.tvStatusGateway));
		assertEquals(string(R.string.NoActiveAlarm), text(R.id.tvAlert));

		String panel = "PUT /service.svc/users/demo.user/properties/5001/devices/alarmpanel {\"__type\":\"AlarmPanelBCOM\",\"PanelStatus\":";
		host.click(R.id.btnArmed);
		waitForMode(R.id.btnArmed);
		assertTrue(sent(panel + "1}"));
		host.click(R.id.btnHome);
		waitForMode(R.id.btnHome);
		assertTrue(sent(panel + "2}"));
		host.click(R.id.btnDisarm);
		waitForMode(R.id.btnDisarm);
		assertTrue(sent(panel + "0}"));
	}

	@Test
	public void anActiveAlarmIsShownWithItsZone() throws Exception {
		host = new Host();
		host.signIn("alarm.user", "alarm1234");
		waitForMode(R.id.btnArmed);
		assertEquals(string(R.string.ActiveAlerts) + ": " + string(R.string.Location1) + "-Front door", text(R.id.tvAlert));
	}

	@Test
	public void aRefusedCommandShowsTheDialogAndCloseReloadsThePanel() throws Exception {
		// A property whose panel the service does not know: it lists no panel and refuses every command.
		host = new Host(Host.data(data -> Host.property(data, "demo.user").remove("alarmPanel")));
		host.signIn("demo.user", "demo1234");
		waitForMode(R.id.btnDisarm);
		host.click(R.id.btnArmed);
		host.waitForDialog(string(R.string.ReqstCantProcss), 15000);
		assertTrue(Host.texts(host.dialog().getWindow().getDecorView()).contains(string(R.string.InformationAlert)));
		host.clickDialog(AlertDialog.BUTTON_POSITIVE);
		waitForMode(R.id.btnDisarm);
	}

	@Test
	public void anOfflinePanelIsShownAndItsModeButtonsAreOff() throws Exception {
		host = new Host(Host.data(data -> Host.property(data, "demo.user").getAsJsonObject("alarmPanel").addProperty("IsPanelOffline", true)));
		host.signIn("demo.user", "demo1234");
		host.runUntil("the panel status", 15000, () -> text(R.id.tvStatusGateway).equals(string(R.string.PanelIsOffline))
				&& host.top().findViewById(R.id.pbhome).getVisibility() != View.VISIBLE);
		assertFalse(host.top().findViewById(R.id.btnArmed).isEnabled());
		assertFalse(host.top().findViewById(R.id.btnHome).isEnabled());
		assertFalse(host.top().findViewById(R.id.btnDisarm).isEnabled());
	}
}
