/*
 * Checks the home screen for view.user: the shown names and the alarm line, then arming and
 * disarming. waitForState counts a button as selected once it is enabled and drawn in white. Each
 * switch is then confirmed by the requests the server received.
 */
package be.obnonia.homecontrol.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import be.obnonia.homecontrol.Host;
import be.obnonia.homecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class ViewHomeScreenTest {

	private Host host;

	@After
	public void close() {
		host.close();
	}

	/** The button drawn as the current state (white text), enabled again once the screen is ready. */
	private void waitForState(int button) {
		// Fails after 15 seconds with the button's resource id in the message.
		host.runUntil("button " + button + " selected", 15000, () -> {
			TextView b = (TextView) host.top().findViewById(button);
			return b.isEnabled() && b.getCurrentTextColor() == host.app().getResources().getColor(R.color.white);
		});
	}

	@Test
	public void showsWhetherTheCamerasAreArmedAndArmsAndDisarmsThem() throws Exception {
		host = new Host();
		host.signIn("view.user", "view1234");
		waitForState(R.id.btnDisarm);
		assertEquals("Kim", host.text(R.id.tvUser));
		assertEquals("Cottage", host.text(R.id.tvProperty));
		assertEquals(host.app().getString(R.string.NoActiveAlarm), host.text(R.id.tvAlert));

		// Each switch must send a PUT on property 5005 carrying true to arm or false to disarm. It
		// must also send a motion-detection call for device 2 of that property.
		String property = "PUT /service.svc/users/view.user/properties/5005";
		host.click(R.id.btnArmed);
		waitForState(R.id.btnArmed);
		assertTrue(host.sent(property + " true"));
		assertTrue(host.server.requests().stream().anyMatch(r -> r.contains("/properties/5005/devices/2/armDisarm/") && r.contains("/enablemotiondetection")));
		host.click(R.id.btnDisarm);
		waitForState(R.id.btnDisarm);
		assertTrue(host.sent(property + " false"));
		assertTrue(host.server.requests().stream().anyMatch(r -> r.contains("/properties/5005/devices/2/armDisarm/") && r.contains("/disablemotiondetection")));
	}
}
